/*
 * Renders one order through the report adapter in two ways. The first goes through the standalone
 * command-line Main and writes a PDF under target/. The second runs a six-action workflow: three
 * output types are rendered from the same order, then three failure cases are checked, each with
 * its own result text. The static block sets JVM-wide properties before any test runs.
 */
package de.lanritro.integration.adapter.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.lanritro.integration.engine.WorkflowRun;
import de.lanritro.integration.starter.standalone.Main;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * iXvision renders the XSL-FO of a repository stylesheet (read through its xstore: URL).
 */
public class XvisionTest {

	static {
		// the repository is read in this JVM, as with -Dx4.xstoreurl.method=standalone
		System.setProperty("x4.xstoreurl.method", "standalone");
		// The JVM reads this package prefix when it first needs a handler for a protocol and
		// caches that handler, so it must be set before any xstore: URL is created.
		System.setProperty("java.protocol.handler.pkgs", "de.lanritro.integration.urlhandlers");
	}

	private static final String ORDER = "<order id=\"7\"><item>Tea</item><item>Cake</item></order>";

	@Test
	public void rendersAPdfFromTheCommandLineStart() throws Exception {
		File out = new File("target/xslt-report.pdf");
		// Removes output from an earlier run so the read below can only see this run's file;
		// delete() returns false when there is nothing to remove.
		out.delete();
		Main.main(new String[] { "--user", "10", "--wrf", "xslt/report.wrf", "--input", ORDER, "--output", out.getPath() });
		// ISO-8859-1 maps every byte to one char, so the binary PDF becomes a string without
		// decoding errors and its raw markers can be searched.
		String pdf = new String(Files.readAllBytes(out.toPath()), "ISO-8859-1");
		assertTrue(pdf.startsWith("%PDF-1.4"));
		assertTrue(pdf.contains("/Type /Page"));
	}

	@Test
	public void reportTypesAndFailures() throws Exception {
		WorkflowRun run = new WorkflowRun("xslt/reports.wrf", ORDER);
		// matches() must cover the whole text, so only whitespace may surround and separate the
		// three values.
		assertTrue(run.actionFile("result", 1).matches("(?s)\\s*Order 7\\s+Tea\\s+Cake\\s*"));
		assertTrue(run.actionFile("result", 2).startsWith("%!PS-Adobe-3.0"));
		// Whitespace between tags is collapsed first, so the comparison ignores indentation in the
		// rendered HTML.
		assertTrue(run.actionFile("result", 3).replaceAll(">\\s+<", "><").contains("<body><div style=\"font-weight:bold;\">Order 7</div><table border=\"1\"><tr><td><div>Tea</div></td></tr>"));
		assertEquals("-1", run.actionFile("status", 4)); // no class for the type
		assertEquals("", run.actionFile("result", 4));
		assertEquals("-1", run.actionFile("status", 5)); // no report
		assertEquals("", run.actionFile("result", 5));
		assertEquals("-1", run.actionFile("status", 6)); // the stylesheet does not compile
		assertEquals("No result.", run.actionFile("result", 6));
	}
}
