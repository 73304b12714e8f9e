/*
 * Runs the Xmap workflows of xslt/ with stylesheets read through xstore: URLs from the repository
 * in this JVM, and checks their status and result files. A static block sets the URL handler
 * properties before any URL is made. run() captures Xmap's log4j output into a StringWriter for
 * the duration of one process, so the tests can check logged levels and messages. One test starts
 * the process the way the command line does, through Main.main.
 */
package de.lanritro.integration.adapter.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.lanritro.integration.engine.WorkflowRun;
import de.lanritro.integration.starter.standalone.Main;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

/**
 * iXmap runs stylesheets of src/test/resources/repository/10/xslt, read through their xstore: URLs.
 */
public class XmapTest {

	static {
		// the repository is read in this JVM, as with -Dx4.xstoreurl.method=standalone
		System.setProperty("x4.xstoreurl.method", "standalone");
		// The JDK reads this property when it looks up a handler for an unknown protocol such as
		// xstore:, so it must be set before the first such URL is built.
		System.setProperty("java.protocol.handler.pkgs", "de.lanritro.integration.urlhandlers");
	}

	/**
	 * Two items, which is why the stylesheets report count="2".
	 */
	private static final String ORDER = "<order id=\"7\"><item>Tea</item><item>Cake</item></order>";

	/** Runs the process while Xmap's logger also writes "LEVEL message" lines into log. */
	private static WorkflowRun run(String wrf, String input, StringWriter log) {
		// "%p %m%n" gives lines such as "WARN order 7 mapped\n", which is what the asserts search
		// for.
		WriterAppender appender = new WriterAppender(new PatternLayout("%p %m%n"), log);
		Logger.getLogger(Xmap.class).addAppender(appender);
		try {
			return new WorkflowRun("xslt/" + wrf, input);
		} finally {
			// Detaches the appender even when the run throws, so later runs do not write into an
			// old writer.
			Logger.getLogger(Xmap.class).removeAppender(appender);
		}
	}

	@Test
	public void mapsTheInputFromTheCommandLineStart() throws Exception {
		File out = new File("target/xslt-map.xml");
		// Deleting first stops a file left by an earlier build from passing the check.
		out.delete();
		Main.main(new String[] { "--user", "10", "--wrf", "xslt/map.wrf", "--input", ORDER, "--output", out.getPath() });
		// the second stylesheet got the parameter count that the first gave back
		assertTrue(new String(Files.readAllBytes(out.toPath()), "UTF-8").endsWith(
				"<echo count=\"2\"><receipt greeting=\"Hello\" user=\"10\"><line>Tea</line><line>Cake</line></receipt></echo>"));
	}

	@Test
	public void rootAndProcessingInstructionsGiveStateParametersLogsAndResult() throws Exception {
		StringWriter log = new StringWriter();
		WorkflowRun run = run("mapoutputs.wrf", ORDER, log);
		assertEquals("1", run.actionFile("status", 1));
		assertTrue(run.actionFile("result", 1).endsWith("<receipt greeting=\"Hi\" user=\"10\"><line>Tea</line><line>Cake</line></receipt>"));
		assertTrue(run.actionFile("result", 2).startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?><echo count=\"2\">"));
		assertTrue(log.toString().contains("WARN order 7 mapped\n"));
		// processing instructions: the output stays the result
		assertEquals("0", run.actionFile("status", 3));
		// The processing instruction stays in the output.
		assertTrue(run.actionFile("result", 3).contains("<?Loginfo number=\"3\" text=\"from a PI\"?><order id=\"7\">"));
		assertTrue(run.actionFile("result", 4).contains("<echo count=\"order\">"));
		assertTrue(log.toString().contains("ERROR from a PI\n"));
		// text output is not parsed and keeps its encoding
		assertEquals("1", run.actionFile("status", 5));
		// The text output is written as Latin-1 bytes, so decoding the file as ISO-8859-1 restores
		// the ü exactly.
		assertEquals("Tea;Cake für 7", new String(Files.readAllBytes(new File("target/result." + run.pid + ".5").toPath()), "ISO-8859-1"));
		assertTrue(run.actionFile("result", 6).endsWith("<echo count=\"\"><empty/></echo>"));

		// an empty Data element: no result
		run = run("map.wrf", "<order id=\"8\"/>", log);
		assertEquals("0", run.actionFile("status", 1));
		assertEquals("", run.actionFile("result", 1));
	}

	@Test
	public void failingStylesheetsGiveTheErrorStatus() throws Exception {
		StringWriter log = new StringWriter();
		WorkflowRun run = run("mapfailures.wrf", ORDER, log);
		// Each of the four actions fails differently, but all report "-1".
		for (int action = 1; action <= 4; action++)
			assertEquals("action " + action, "-1", run.actionFile("status", action));
		assertEquals("Transformation failed.", run.actionFile("result", 1));
		assertTrue(log.toString().contains("ERROR Transformer configuration error: It was not possible to create a Template from XSL file:"));
		assertEquals("Transformation failed.", run.actionFile("result", 2));
		assertTrue(log.toString().contains("ERROR Transformation error ("));
		assertEquals("Result should be an XML but it was not parsable!", run.actionFile("result", 3));
		assertTrue(log.toString().contains("ERROR Action NoXsl: missing parameter XSL"));
	}

}
