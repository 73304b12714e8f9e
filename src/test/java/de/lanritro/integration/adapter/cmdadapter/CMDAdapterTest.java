/*
 * Starts the server, points the configuration at its base URL and runs one process whose five
 * actions execute commands locally or through the servlet; each action's status and result file is
 * then checked.
 */
package de.lanritro.integration.adapter.cmdadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import de.lanritro.integration.engine.WorkflowRun;
import de.lanritro.integration.server.X4Server;
import de.lanritro.integration.util.config.X4ConfigFactory;

import java.io.File;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.junit.Test;

/**
 * CMDAdapter in the process hosts/cmdadapter.wrf: locally, then through the command line servlet
 * of the web app (the stand-in in stubs/).
 */
public class CMDAdapterTest {

	@Test
	public void runsLocallyWaitingOrNotAndThroughTheServletWithinItsTimeout() throws Exception {
		X4Server.start();
		// Keeps only the part of the server URL before /X4/, the web container base the
		// configuration key holds.
		X4ConfigFactory.get().setValue("x4.webContainerURL", X4Server.url.substring(0, X4Server.url.indexOf("/X4/")));
		WorkflowRun run = new WorkflowRun("hosts/cmdadapter.wrf", null);

		Document waited = DocumentHelper.parseText(run.actionFile("result", 1));
		assertEquals("1", run.actionFile("status", 1));
		assertEquals("2", waited.valueOf("/Data/Status"));
		assertEquals("out", waited.valueOf("/Data/Result"));
		assertNull(waited.selectSingleNode("/Data/Error"));

		// without WAIT the process is only started
		assertEquals("0", run.actionFile("status", 2));
		assertEquals("", run.actionFile("result", 2));

		// without shell and option the command is the program
		Document pwd = DocumentHelper.parseText(run.actionFile("result", 3));
		// The command ran in the test's working folder, since new File("") resolves to it.
		assertEquals(new File("").getAbsolutePath(), pwd.valueOf("/Data/Result").trim());

		assertEquals("1", run.actionFile("status", 4));
		Document servlet = DocumentHelper.parseText(run.actionFile("result", 4));
		// Through the servlet, the status inside Data is 0, and standard output and error arrive
		// in separate elements.
		assertEquals("0", servlet.valueOf("/Data/Status"));
		assertEquals("via servlet", servlet.valueOf("/Data/Result").trim());
		assertEquals("e", servlet.valueOf("/Data/Error").trim());

		// As with the unwaited action 2: status 0 and an empty result.
		assertEquals("0", run.actionFile("status", 5));
		assertEquals("", run.actionFile("result", 5));
	}
}
