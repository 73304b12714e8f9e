/*
 * Runs hosts/windowseventlog.wrf once, with the event log files found under the folder set by the
 * system property jniwrapper.win32.root. It checks seven actions: three filters that succeed,
 * three that fail, and one whose bad start date is only warned about. The warnings of
 * WindowsEventLogAdapter are captured in a StringWriter with the pattern "%p %m%n". They can then
 * be searched as plain "WARN message" lines after the run.
 */
package de.lanritro.integration.adapter.windowseventlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.lanritro.integration.engine.WorkflowRun;

import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.junit.Test;

/**
 * WindowsEventLogAdapter in the process hosts/windowseventlog.wrf against the JNIWrapper
 * stand-in, whose local event log Application is hosts/win32/localhost/Application.evt.
 */
public class WindowsEventLogAdapterTest {

	/**
	 * Fails the test unless the action ended with status 1, then parses its result.
	 */
	private static Document logs(WorkflowRun run, int action) throws Exception {
		assertEquals("1", run.actionFile("status", action));
		return DocumentHelper.parseText(run.actionFile("result", action));
	}

	@Test
	public void theFiltersSelectTheMessagesAndBadDatesOrLogsFail() throws Exception {
		System.setProperty("jniwrapper.win32.root", "src/test/resources/repository/10/hosts/win32");
		StringWriter log = new StringWriter();
		WriterAppender appender = new WriterAppender(new PatternLayout("%p %m%n"), log);
		// Attached only to the adapter's logger, and only while the process runs.
		Logger.getLogger(WindowsEventLogAdapter.class).addAppender(appender);
		WorkflowRun run;
		try {
			run = new WorkflowRun("hosts/windowseventlog.wrf", null);
		} finally {
			Logger.getLogger(WindowsEventLogAdapter.class).removeAppender(appender);
		}

		Document typeAndSource = logs(run, 1);
		// The type and source filter leaves one message. Its text, user and computer come from the
		// record.
		assertEquals(1, typeAndSource.selectNodes("/logs/log").size());
		assertEquals("Process failed; see log", typeAndSource.valueOf("/logs/log"));
		assertEquals("x4", typeAndSource.valueOf("/logs/log/@user"));
		assertEquals("localhost", typeAndSource.valueOf("/logs/log/@computer"));

		// both bounds are exclusive
		Document range = logs(run, 2);
		assertEquals(2, range.selectNodes("/logs/log").size());
		// A record without a user shows N/A.
		assertEquals("N/A", range.valueOf("/logs/log[@event='101']/@user"));
		assertEquals("Spooler", range.valueOf("/logs/log[@event='100']/@source"));

		// Filtering on id, user and category together leaves one message.
		Document idUserCategory = logs(run, 3);
		assertEquals(1, idUserCategory.selectNodes("/logs/log").size());
		assertEquals("Printer jammed", idUserCategory.valueOf("/logs/log"));

		// Action 4 cannot parse its end date. The result holds a ParseException, and the adapter
		// also logs a warning for parameter to.
		assertEquals("-1", run.actionFile("status", 4));
		assertTrue(run.actionFile("result", 4).contains("ParseException"));
		assertTrue(log.toString(), log.toString().contains("WARN Illegal value 2024-03-02 for parameter to"));
		// An end date before the start date is refused with status -1.
		assertEquals("-1", run.actionFile("status", 5));
		assertTrue(run.actionFile("result", 5).contains("end date cannot be set before start date"));
		// Action 6 asks for the Security log, fails, and the result names that log.
		assertEquals("-1", run.actionFile("status", 6));
		assertTrue(run.actionFile("result", 6).contains("Security"));

		// an unparsable start date is only warned about: no lower bound
		assertEquals(3, logs(run, 7).selectNodes("/logs/log").size());
		assertTrue(log.toString(), log.toString().contains("WARN Illegal value yesterday for parameter from"));
	}
}
