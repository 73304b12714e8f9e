/*
 * Checks schema validation two ways: through the standalone command-line entry Main, which writes
 * its result to a file, and through WorkflowRun on xslt/validations.wrf. Both use one valid and
 * one invalid order. In the workflow, status 1 means valid and status 2 invalid, with the errors
 * in the result for most actions. Status -1 marks an action whose schema URL is not configured.
 */
package de.lanritro.integration.adapter.xmlvalidator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.lanritro.integration.engine.WorkflowRun;
import de.lanritro.integration.starter.standalone.Main;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * XMLValidator (XSD or RELAX NG schema by URL) and XMLVerifier (MSV, schema from the repository) in a
 * process, on the schemas of src/test/resources/repository/10/xslt.
 */
public class XMLValidatorTest {

	static {
		// xstore: schema URLs are read in this JVM, as with -Dx4.xstoreurl.method=standalone
		System.setProperty("x4.xstoreurl.method", "standalone");
		// Lets URLs use the protocol handlers of this package. It is set in the static block so it
		// is in place before any schema URL is opened.
		System.setProperty("java.protocol.handler.pkgs", "de.lanritro.integration.urlhandlers");
	}

	private static final String VALID = "<order id=\"7\"><item>Tea</item></order>";

	/**
	 * Invalid in two ways: x is not a positive integer, and note stands where item is expected.
	 */
	private static final String INVALID = "<order id=\"x\"><note/></order>";

	@Test
	public void validInputPassesAndInvalidGivesTheErrorsFromTheCommandLineStart() throws Exception {
		File out = new File("target/xslt-validate.xml");
		// Deleted first, so the first assertion cannot pass on a file left from an earlier run.
		out.delete();
		Main.main(new String[] { "--user", "10", "--wrf", "xslt/validate.wrf", "--input", VALID, "--output", out.getPath() });
		assertTrue(new String(Files.readAllBytes(out.toPath()), "UTF-8").endsWith(VALID));
		// The second start overwrites the same output file with the error list.
		Main.main(new String[] { "--user", "10", "--wrf", "xslt/validate.wrf", "--input", INVALID, "--output", out.getPath() });
		assertTrue(new String(Files.readAllBytes(out.toPath()), "UTF-8").contains("<ValidationErrors><Error>cvc-"));
	}

	@Test
	public void validInputPassesEachCheck() throws Exception {
		WorkflowRun run = new WorkflowRun("xslt/validations.wrf", VALID);
		for (int action = 1; action <= 6; action++) {
			assertEquals("action " + action, "1", run.actionFile("status", action));
			// Action 4 answers a valid input with an empty error list rather than the input.
			if (action != 4)
				assertTrue("action " + action, run.actionFile("result", action).endsWith(VALID));
		}
		assertTrue(run.actionFile("result", 4).endsWith("<ValidationErrors/>"));
		// Action 7 has no schema URL and fails with exactly this message.
		assertEquals("-1", run.actionFile("status", 7));
		assertEquals("Schema URL is not configured.", run.actionFile("result", 7));
	}

	@Test
	public void invalidInputGivesStatusTwoAndTheErrors() throws Exception {
		WorkflowRun run = new WorkflowRun("xslt/validations.wrf", INVALID);
		for (int action = 1; action <= 5; action++)
			assertEquals("action " + action, "2", run.actionFile("status", action));
		// The XSD checker reports both faults, the bad id value and the unexpected note, each in
		// its own Error element.
		assertTrue(run.actionFile("result", 1).contains("<ValidationErrors><Error>cvc-datatype-valid.1.2.1: "));
		assertTrue(run.actionFile("result", 1).contains("<Error>cvc-complex-type.2.4.a: "));
		assertTrue(run.actionFile("result", 2).contains("<Error>element \"note\" not allowed anywhere; expected element \"item\"</Error>"));
		// Action 3 signals invalid input only by status 2 and passes the input on unchanged.
		assertEquals(INVALID, run.actionFile("result", 3));
		String errors = "<ValidationErrors><Error>attribute \"id\" has a bad value: \"x\" does not satisfy the \"positiveInteger\" type</Error>";
		// Actions 4 and 5 both report the id error in the same words.
		assertTrue(run.actionFile("result", 4).contains(errors));
		assertTrue(run.actionFile("result", 5).contains(errors));
		assertEquals("1", run.actionFile("status", 6)); // nothing
		assertEquals(INVALID, run.actionFile("result", 6));
	}
}
