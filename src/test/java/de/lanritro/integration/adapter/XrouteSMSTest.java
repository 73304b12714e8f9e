/*
 * Starts the server once, runs the SMS process while capturing what the modem service logs, then
 * checks the per-action status files and the captured log. Both tests read the one shared run, so
 * they depend on the class setup having completed.
 */
package de.lanritro.integration.adapter;

import static org.junit.Assert.assertEquals;

import de.lanritro.integration.engine.WorkflowRun;
import de.lanritro.integration.server.X4Server;

import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * XrouteSMS in a process, sending through the modem service that the web app binds as X4iXsms
 * (x4.server.sms.port COM1 in the test configuration).
 */
public class XrouteSMSTest {

	/**
	 * Logger category the appender is attached to; messages logged under it or its child loggers
	 * reach modemLog.
	 */
	private static final String MODEM_LOG = "de.lanritro.integration.server.services.sms";

	private static final StringWriter modemLog = new StringWriter();

	private static WorkflowRun run;

	@BeforeClass
	public static void runThroughTheServer() throws Exception {
		X4Server.start();
		WriterAppender appender = new WriterAppender(new PatternLayout("%m%n"), modemLog);
		// The appender is attached before the run so the send is captured, and removed in finally
		// so later code in the same JVM never writes into modemLog, even when the run throws.
		Logger.getLogger(MODEM_LOG).addAppender(appender);
		try {
			run = new WorkflowRun("mail/sms.wrf", null);
		} finally {
			Logger.getLogger(MODEM_LOG).removeAppender(appender);
		}
	}

	private static int status(int action) throws Exception {
		return Integer.parseInt(run.actionFile("status", action));
	}

	@Test
	public void sendsTheTextThroughTheModemService() throws Exception {
		assertEquals(1, status(1));
		assertEquals("SMS to +491701234567 on COM1 at 19200 baud: Hallo Anna\n", modemLog.toString());
	}

	@Test
	public void aPortWithoutModemGivesTheErrorStatus() throws Exception {
		assertEquals(-1, status(2));
	}
}
