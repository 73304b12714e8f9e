/*
 * Works on the iXserv singleton from getServer in this JVM against the test users and workflows.
 * It checks PID numbering, stop and service flags, login and rights, the IF table and filtered
 * logs. All tests share that one server, so a test that turns service off turns it back on. Where
 * later checks depend on a run having ended, the test waits for the running count to reach zero.
 */
package de.lanritro.integration.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.lanritro.integration.server.api.Result;
import de.lanritro.integration.server.exceptions.ProcessInfoNotFoundException;
import de.lanritro.integration.server.exceptions.ProcessOutOfServiceException;
import de.lanritro.integration.server.management.IFTableProxy;

import org.junit.Test;

/**
 * The rules of the server's state: PIDs, stop and in-service flags, users, the IF table, logs.
 */
public class ServerRulesTest {

	/**
	 * Every test instance gets the same server, so flags and counters left by one test are visible
	 * to the next.
	 */
	private final iXserv server = iXserv.getServer();

	@Test
	public void pidsAreNewForEveryRunUnlessOneIsGiven() throws Exception {
		// Without a given PID each run gets a new, larger one.
		long first = server.executeWorkflow("10", "pass.wrf", null).getPid();
		long second = server.executeWorkflow("10", "pass.wrf", null).getPid();
		assertTrue(first > 0 && second > first);
		// The overload whose last argument is a PID uses it as it is, here 4711.
		assertEquals(4711, server.executeWorkflow("10", "pass.wrf", null, "x", null, 4711).getPid());
	}

	@Test
	public void stopFlagsHoldOnlyForRunningProcesses() throws Exception {
		// Stopping an unknown PID leaves no flag, since flags exist only while their process runs.
		server.stopWorkflow(123456);
		assertFalse(server.getStopFlag(123456));
		long pid = server.startWorkflow("10", "wait.wrf", null);
		server.stopWorkflow(pid);
		assertTrue(server.getStopFlag(pid));
		// Once nothing runs, the finished process's stop flag is gone.
		while (server.getRunningWorkflowCount() > 0)
			Thread.sleep(100);
		assertFalse(server.getStopFlag(pid));
	}

	@Test
	public void serviceFlagsPerProcessAndForAll() throws Exception {
		// Taking one process out of service leaves the others in service.
		server.setInService(false, "pass.wrf");
		assertFalse(server.checkInService("pass.wrf", null));
		assertTrue(server.checkInService("branch.wrf", null));
		// After setAllInService(false), setInService(true, ...) brings back just branch.wrf, while
		// pass.wrf stays off and refuses to start.
		server.setAllInService(false);
		assertFalse(server.checkInService("branch.wrf", null));
		server.setInService(true, "branch.wrf");
		try {
			server.startWorkflow("10", "pass.wrf", null);
			fail();
		} catch (ProcessOutOfServiceException expected) {
		}
		// Status 1 shows the re-enabled branch.wrf actually ran.
		assertEquals(1, server.executeWorkflow("10", "branch.wrf", null, "x").getNumStatus());
		// Puts every process back in service for the tests that follow.
		server.setAllInService(true);
		assertTrue(server.checkInService("pass.wrf", null));
	}

	@Test
	public void accessAndRightsComeFromTheUsersDocument() throws Exception {
		assertEquals("10", server.checkAccess("tester", "SECRET"));
		// A wrong password and an unknown user both give the empty string, not an exception.
		assertEquals("", server.checkAccess("tester", "WRONG"));
		assertEquals("", server.checkAccess("nobody", "SECRET"));
		// A user with rights gets their numbers, one without rights an empty array, and an unknown
		// one null.
		assertArrayEquals(new int[] { 1001 }, server.getCC_Rights("10"));
		assertArrayEquals(new int[0], server.getCC_Rights("11"));
		assertNull(server.getCC_Rights("12"));
		assertEquals("Guest", server.getUserNames().get("11"));
	}

	@Test
	public void ifTableFollowsTheRuns() throws Exception {
		// After two finished runs the table shows count 2, state finished and no active PID.
		server.executeWorkflow("10", "timer.wrf", null, "x");
		Result result = server.executeWorkflow("10", "timer.wrf", null, "x");
		IFTableProxy table = server.getIFTable();
		assertEquals("finished", table.getState("10", "timer.wrf"));
		assertEquals(2, table.getCount("10", "timer.wrf"));
		assertEquals("Test user", table.getUserName("10", "timer.wrf"));
		// The PID key is the user, a dot and the workflow's id from getWrfId; null means no run is
		// listed as active.
		assertNull(table.getPID("10." + table.getWrfId().get("10", "timer.wrf")));
		assertEquals(1, result.getNumStatus());
		try {
			// A workflow that cannot be parsed throws, and its row keeps state error and the parse
			// message.
			server.executeWorkflow("10", "broken.wrf", null, "x");
			fail();
		} catch (RuntimeException expected) {
		}
		assertEquals("error", server.getIFTable().getState("10", "broken.wrf"));
		assertEquals("Exception while reading and parsing workflow.", server.getIFTable().getErrText("10", "broken.wrf"));
		try {
			// Asking for an unknown workflow file throws ProcessInfoNotFoundException.
			server.checkAvailability("10", "missing.wrf");
			fail();
		} catch (ProcessInfoNotFoundException expected) {
		}
	}

	@Test
	public void logFilesOfAUserFilteredByProcess() throws Exception {
		server.executeWorkflow("10", "branch.wrf", null, "x");
		assertTrue(java.util.Arrays.asList(server.getLogFileNames("10")).contains("10/log.xml"));
		// Filtering by process keeps the branch.wrf entries and leaves out those of pass.wrf.
		String log = server.getLogFileContent("10/log.xml", "branch.wrf", null);
		assertTrue(log.contains("wrkflName=\"branch.wrf\"") && !log.contains("wrkflName=\"pass.wrf\""));
	}
}
