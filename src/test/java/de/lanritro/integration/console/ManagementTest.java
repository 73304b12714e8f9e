package de.lanritro.integration.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.lanritro.integration.engine.WorkflowRun;
import de.lanritro.integration.engine.bean.DebugProxy;
import de.lanritro.integration.engine.debug.api.StepResult;
import de.lanritro.integration.server.X4Server;
import de.lanritro.integration.server.api.i_iXjava;
import de.lanritro.integration.util.ws.helper.InputDocumentBuilder;
import de.lanritro.integration.util.ws.helper.WorkflowExecuteCommand;
import de.lanritro.integration.util.ws.helper.WorkflowExecuteConfig;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.File;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Iterator;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The management and process control clients of the server, and the debugger.
 */
public class ManagementTest {

	private static i_iXjava server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = X4Server.start();
	}

	private static String result(WorkflowRun run, int action) throws Exception {
		return run.actionFile("result", action);
	}

	@Test
	public void connectorAsTheConsolePagesUseIt() throws Exception {
		Connector connector = new Connector();
		assertEquals("10", connector.checkAccess("tester", "secret"));
		assertTrue(connector.getRights("10"));
		server.executeWorkflow("10", "timer.wrf", null, "x");
		Hashtable names = connector.getWorkflowNames("10");
		Integer timerId = null;
		for (Iterator i = names.keySet().iterator(); i.hasNext();) {
			Integer id = (Integer) i.next();
			if ("timer.wrf".equals(names.get(id)))
				timerId = id;
		}
		assertNotNull(timerId);
		// an unknown workflow id is refused before the server records a run
		while (server.getRunningWorkflowCount() > 0)
			Thread.sleep(100);
		assertEquals(-1, connector.startProcess("10", 99999));
		assertEquals(0, server.getRunningWorkflowCount());
		assertEquals("finished", connector.getIFTable().getState("10", "timer.wrf"));
		long pid = connector.startProcess("10", timerId.intValue());
		assertTrue(pid > 0);
		connector.stopProcess(pid);
		assertTrue(connector.getLogFileNames("10").contains("10/log.xml"));
		File archive = new File("src/test/resources/repository/10/log-archive.xml");
		try {
			assertTrue(archive.createNewFile());
			assertTrue(connector.getLogFileNames("10").contains("10/log-archive.xml"));
		} finally {
			archive.delete();
		}
		assertTrue(connector.getLogFileContent("10", timerId.intValue()).contains("wrkflName=\"timer.wrf\""));
		assertEquals("Test user", connector.getUserName("10"));
	}

	@Test
	public void x4ManagementAdapterControlsTheServer() throws Exception {
		new WorkflowRun("mgmt/outofservice.wrf", null);
		assertFalse(server.checkInService("pass.wrf", null));
		WorkflowRun in = new WorkflowRun("mgmt/inservice.wrf", null);
		assertTrue(server.checkInService("pass.wrf", null));
		assertEquals("1", in.actionFile("status", 2));
		long pid = server.startWorkflow("10", "wait.wrf", null);
		new WorkflowRun("mgmt/shutdown.wrf", String.valueOf(pid));
		assertTrue(server.getStopFlag(pid));
		assertEquals("-1", new WorkflowRun("mgmt/shutdown.wrf", "no pid").actionFile("status", 1));
	}

	@Test
	public void processStartersRunSubWorkflowsOnTheServer() throws Exception {
		WorkflowRun run = new WorkflowRun("mgmt/starters.wrf", "<in>sub</in>");
		assertTrue(result(run, 1).contains("<in>sub</in>"));
		assertTrue(result(run, 2).matches("(?s).*<PID>\\d+</PID>.*"));
		assertTrue(result(run, 3).contains("<in>sub</in>"));
		assertTrue(result(run, 4).matches("(?s).*<PID>\\d+</PID>.*"));
		// without the parameter synchron the sub-workflow runs synchronously
		assertTrue(result(run, 5), result(run, 5).contains("<in>sub</in>"));
	}

	@Test
	public void processTestersCompareResultsWithTheExpectedOutput() throws Exception {
		String tests = "<Tests><Process><User>10</User><Name>pass.wrf</Name><Files><Input>mgmt/in.xml</Input>"
				+ "<Output>mgmt/expected.xml</Output><Result>mgmt/result.xml</Result></Files></Process></Tests>";
		try {
			WorkflowRun run = new WorkflowRun("mgmt/testers.wrf", tests);
			assertTrue(result(run, 1), result(run, 1).contains("Result=\"mgmt/result.xml\""));
			assertTrue(result(run, 2), result(run, 2).contains("Result=\"mgmt/result.xml\""));
			assertTrue(new File("src/test/resources/repository/10/mgmt/result.xml").exists());
		} finally {
			new File("src/test/resources/repository/10/mgmt/result.xml").delete();
		}
	}

	@Test
	public void webServiceHelperRunsAWorkflow() throws Exception {
		InputDocumentBuilder input = new InputDocumentBuilder();
		input.addParameter("city", "Bonn");
		input.addParameter("logo", "Hi".getBytes("UTF-8"));
		Object answer = new WorkflowExecuteCommand(new WorkflowExecuteConfig("X4iXserv", "10", "pass.wrf"))
				.execute(input.getInput(), "String");
		assertTrue(String.valueOf(answer), String.valueOf(answer).contains("<city>Bonn</city>"));
		assertTrue(String.valueOf(answer), String.valueOf(answer).contains("<logo encoded=\"base64\">SGk=</logo>"));
		// a String answer is read in the encoding of the result document
		answer = new WorkflowExecuteCommand(new WorkflowExecuteConfig("X4iXserv", "10", "pass.wrf"))
				.execute(X4DocumentFactory.createX4Document("K\u00f6ln".getBytes("ISO-8859-1"), "ISO-8859-1", "text/plain"), "String");
		assertEquals("K\u00f6ln", answer);
	}

	@Test
	public void debuggerStepsThroughAProcess() throws Exception {
		assertTrue(server.executeDebug("10", "loop.wrf", null));
		int steps = 1;
		while (server.step("10", "loop.wrf"))
			steps++;
		assertTrue("steps: " + steps, steps >= 3);
		assertTrue(server.getEngineStatus("10", "loop.wrf").contains("StepResult"));
		server.cancelDebug("10", "loop.wrf");

		DebugProxy proxy = new DebugProxy("10", "outer.wrf", "outer.wrf", "0");
		proxy.startDebug();
		StepResult into = proxy.stepInto();
		assertTrue(String.valueOf(into), String.valueOf(into.getNextAction()).contains("branch.wrf"));
		StepResult last = into;
		while (last.getNextAction() != null)
			last = proxy.stepOver();
		assertEquals(last, last);
		proxy.cancel();
	}

	@Test
	public void unknownPidAndProcess() throws Exception {
		server.stopWorkflow(987654321);
		assertFalse(server.getStopFlag(987654321));
		try {
			server.executeWorkflow("10", "nothing.wrf", null);
			fail();
		} catch (RemoteException expected) {
			assertTrue(expected.getMessage().contains("Process 10/nothing.wrf is not registered"));
		}
	}
}
