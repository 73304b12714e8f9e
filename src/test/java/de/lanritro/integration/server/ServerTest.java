/*
 * Starts the web app once through X4Server and checks the ways into the server. X4Starter runs in
 * a separate JVM that reaches the server through the given naming URL, and the HTTP, form and
 * proxy servlets are called over HTTP. Stop and service flags go through the shared remote
 * interface, and service is turned back on in finally.
 */
package de.lanritro.integration.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.lanritro.integration.server.api.Result;
import de.lanritro.integration.server.api.i_iXjava;

import java.io.File;
import java.net.HttpURLConnection;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The server in the web app, its starters and its clients in another JVM.
 */
public class ServerTest {

	/**
	 * The interface X4Server.start returns; all tests use it.
	 */
	private static i_iXjava server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = X4Server.start();
	}

	private static int x4Starter(String[] args, String jndiUrl) throws Exception {
		// Four fixed parts: the java binary of this JVM, the naming provider URL as a system
		// property, -cp and this JVM's class path.
		String[] command = new String[4 + args.length];
		command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		command[1] = "-Djava.naming.provider.url=" + jndiUrl;
		command[2] = "-cp";
		command[3] = System.getProperty("java.class.path");
		// One extra slot holds the main class between the fixed parts and the arguments. With two
		// arguments all has 7 entries: the class at index 4 and the arguments at 5 and 6.
		String[] all = new String[command.length + 1];
		System.arraycopy(command, 0, all, 0, 4);
		all[4] = "de.lanritro.integration.starter.X4Starter";
		System.arraycopy(args, 0, all, 5, args.length);
		// The child's output appears in the test log, and its exit code is what the test compares.
		return new ProcessBuilder(all).inheritIO().start().waitFor();
	}

	@Test
	public void x4StarterRunsAWorkflowOnTheServerFromAnotherJvm() throws Exception {
		String registry = "rmi://localhost:1099";
		// The expected exit codes are 0 for a sync or async run and 1 for an unknown workflow. A
		// missing Workname gives 3, and 2 comes when nothing answers at port 1.
		assertEquals(0, x4Starter(new String[] { "User=10", "Workname=pass.wrf", "Sync=y", "Input=x" }, registry));
		assertEquals(0, x4Starter(new String[] { "User=10", "Workname=pass.wrf", "Sync=n" }, registry));
		assertEquals(1, x4Starter(new String[] { "User=10", "Workname=missing.wrf", "Sync=y" }, registry));
		assertEquals(3, x4Starter(new String[] { "User=10" }, registry));
		assertEquals(2, x4Starter(new String[] { "User=10", "Workname=pass.wrf" }, "rmi://localhost:1"));
	}

	@Test
	public void httpStarterRunsSynchronouslyAndAsynchronously() throws Exception {
		// The body is the process input, and pass.wrf hands it back unchanged; status and PID come
		// as headers.
		HttpURLConnection sync = X4Server.call("HTTPStarter?process=pass.wrf&login=tester&password=secret", "body text");
		assertEquals("body text", X4Server.content(sync));
		assertEquals("1", sync.getHeaderField("X-X4-Status"));
		assertTrue(Long.parseLong(sync.getHeaderField("X-X4-Pid")) > 0);
		assertTrue(sync.getContentType().startsWith("application/octet-stream"));

		HttpURLConnection async = X4Server.call("HTTPStarter?process=pass.wrf&login=tester&password=secret&asynch=true&data=x", null);
		// An asynchronous call answers at once with only the PID, the same one as in its header.
		assertEquals("Pid: " + async.getHeaderField("X-X4-Pid"), X4Server.content(async));

		// Missing arguments and failed logins come back as body text.
		assertEquals("Missing argument: 'process'", X4Server.content(X4Server.call("HTTPStarter?login=tester", null)));
		assertEquals("Access denied. Login or password is incorrect.",
				X4Server.content(X4Server.call("HTTPStarter?process=pass.wrf&login=tester&password=wrong&data=x", null)));
	}

	@Test
	public void processesOfTheServerReadXstoreUrls() throws Exception {
		HttpURLConnection map = X4Server.call("HTTPStarter?process=xslt/map.wrf&login=tester&password=secret",
				"<order id=\"7\"><item>Tea</item></order>");
		assertEquals("1", map.getHeaderField("X-X4-Status"));
		// Only the end is compared, so anything before the echo element is ignored.
		assertTrue(X4Server.content(map).endsWith("<echo count=\"1\"><receipt greeting=\"Hello\" user=\"10\"><line>Tea</line></receipt></echo>"));
	}

	@Test
	public void formAndProxyStarters() throws Exception {
		String form = X4Server.content(X4Server.call(
				"HTTPFormStarter?x4process=pass.wrf&x4login=tester&x4password=secret&city=Bonn&btnOk=Send", null));
		// Each form field becomes an element of that name, while the button field appears with the
		// value x instead of Send.
		assertTrue(form, form.contains("<city>Bonn</city>") && form.contains("<btnOk>x</btnOk>"));
		assertEquals("proxied", X4Server.content(X4Server.call("proxy/echo", "proxied")));
	}

	@Test
	public void stopAndServiceFlags() throws Exception {
		// Timing starts before the workflow starts, so the 3800 ms bound covers the start, the 500
		// ms wait and the stop.
		long start = System.currentTimeMillis();
		long pid = server.startWorkflow("10", "wait.wrf", null);
		Thread.sleep(500);
		server.stopWorkflow(pid);
		// The run is over once the IF table lists no PID under the user, a dot and the workflow
		// id.
		while (server.getIFTable().getPID("10." + server.getIFTable().getWrfId().get("10", "wait.wrf")) != null)
			Thread.sleep(100);
		assertTrue(System.currentTimeMillis() - start < 3800);

		server.setInService(false, "pass.wrf");
		try {
			server.executeWorkflow("10", "pass.wrf", null, "x");
			assertTrue(false);
		} catch (Exception expected) {
			// Only the end of the message is checked, since the remote call may put text before
			// it.
			assertTrue(expected.getMessage().endsWith("Process 10/pass.wrf is out of service"));
		} finally {
			// Turning service back on in finally keeps pass.wrf usable even when the assertion
			// fails.
			server.setAllInService(true);
		}
		Result result = server.executeWorkflow("10", "pass.wrf", null, "x");
		assertEquals(1, result.getNumStatus());
	}
}
