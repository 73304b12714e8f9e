/*
 * Checks workflow validation in two ways. The first test goes through the engine: it switches
 * x4.processValidation on, runs an invalid process and then a valid one, and switches it back off.
 * The other tests call ConfigChecker directly through check, which builds a config from inline
 * XML, validates it against rules_defs.xml and collects what the chosen message handler writes.
 * That text is then compared whole, so the order and exact wording of every message is part of
 * each test.
 */
package de.lanritro.integration.util.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.lanritro.integration.engine.WorkflowRun;
import de.lanritro.integration.util.config.X4ConfigFactory;
import de.lanritro.integration.util.validator.handlers.DefaultHandler;
import de.lanritro.integration.util.validator.handlers.MessageHandler;
import de.lanritro.integration.util.validator.handlers.WorkflowHandler;

import java.io.FileInputStream;
import java.io.InputStream;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Test;

/**
 * Workflow validation in the engine (x4.processValidation, workflow_defs.xml) and the rules of
 * ConfigChecker on the definitions src/test/resources/validation/rules_defs.xml.
 */
public class ValidationTest {

	@Test
	public void engineRefusesAnInvalidProcessWithTheMessagesAndRunsAValidOne() {
		// The switch is set on the configuration returned by X4ConfigFactory.get() and put back to
		// false in the finally block, so a failing assertion does not leave validation on for
		// tests that run later.
		X4ConfigFactory.get().setValue("x4.processValidation", "true");
		try {
			WorkflowRun invalid = new WorkflowRun("val_invalid.wrf", "abc");
			// With validation on, an invalid process stops engine initialisation, so the process
			// never executes and the validation report is kept as the init error.
			assertFalse(invalid.engine.isInitOk());
			assertFalse(invalid.executed);
			String error = invalid.engine.getEngineInitError();
			// The whole report is passed as the assertion message, so a failure shows every error
			// the validator produced.
			assertTrue(error, error.startsWith("<validation valid=\"false\">"));
			// a value outside the constraints, an empty not_empty value, a wrong type
			assertTrue(error, error.contains("<error actionID=\"1\" parameterName=\"action\">Action iXcontext (Put): the value of parameter action is not allowed</error>"));
			assertTrue(error, error.contains("<error actionID=\"1\" parameterName=\"key\">Action iXcontext (Put): parameter key is required</error>"));
			assertTrue(error, error.contains("<error actionID=\"2\" parameterName=\"count\" parameterValue=\"one\">Action iXcounter (Count): value one of parameter count is not of type integer</error>"));

			// Validation is still on here, so this run also shows that a valid process passes
			// validation and runs to an end status of 1.
			WorkflowRun valid = new WorkflowRun("val_valid.wrf", "abc");
			assertTrue(valid.executed);
			assertEquals(1, valid.engine.getEndStatus());
		} finally {
			X4ConfigFactory.get().setValue("x4.processValidation", "false");
		}
	}

	private static String check(String config, MessageHandler handler, boolean ok) throws Exception {
		ConfigChecker checker = ConfigChecker.getConfigChecker();
		// Handlers already registered on the checker are removed first, so messages reach only the
		// handler given for this check.
		checker.removeAllMessageHandlers();
		checker.addMessageHandler(handler);
		checker.setLevel(ConfigChecker.ERROR_LEVEL);
		StringBuffer out = new StringBuffer();
		Element root = DocumentHelper.parseText(config).getRootElement();
		InputStream definitions = new FileInputStream("src/test/resources/validation/rules_defs.xml");
		try {
			// The collected output is the failure message, so a wrong result shows which rules
			// fired; the return value of checkConfigNew must equal ok.
			assertEquals(out.toString(), ok, checker.checkConfigNew(root, definitions, out));
		} finally {
			// Closing in finally releases the definitions file even when parsing or the assertion
			// throws.
			definitions.close();
		}
		return out.toString();
	}

	@Test
	public void typesAndConstraints() throws Exception {
		// DefaultHandler joins the messages with no separator. The values 12, java.lang.String and
		// pom.xml raise no message. The config has no parameter need, so the last message reports
		// it as required.
		String out = check("<c><p><n>int</n><v>12</v></p><p><n>cls</n><v>java.lang.String</v></p>"
				+ "<p><n>url</n><v>no url</v></p><p><n>file</n><v>pom.xml</v></p><p><n>digit</n><v>x</v></p>"
				+ "<p><n>unknown</n><v>1</v></p><p><n>mode</n><v>c</v></p></c>", new DefaultHandler(), false);
		// digit extends integer: "x" passes digit and fails integer; mode: a, b+ and not c.*
		assertEquals("Value no url of parameter url is not of type url."
				+ "Value x of parameter digit is not of type integer."
				+ "Type nosuch is not defined."
				+ "The value of parameter mode is not allowed."
				+ "Parameter need is required.", out);
	}

	@Test
	public void dependenciesOnAParameterOfTheOuterLevel() throws Exception {
		// mode = a and need sit on the outer element, while x, y and z sit in a nested group, so
		// their dependency rules are checked against mode from the enclosing level; need is given,
		// so no required message appears.
		String out = check("<c><p><n>mode</n><v>a</v></p><p><n>need</n><v>1</v></p>"
				+ "<g><p><n>x</n><v>bad</v></p><p><n>y</n><v>1</v></p><p><n>z</n><v>1</v></p></g></c>",
				new DefaultHandler(), false);
		assertEquals("Parameter x = bad is not allowed with mode = a."
				+ "Parameter y = 1 does not accept mode = a."
				+ "Parameter z needs parameter gone."
				+ "Parameter z depends on mode, whose code 9 is not defined."
				+ "A dependency of parameter z has no code.", out);
	}

	@Test
	public void ruleWithoutTypeIsReportedForTheAction() throws Exception {
		// WorkflowHandler writes each message as a tab-indented error element that carries the id
		// attribute of the root element as actionID and prefixes the text with Name and Label as
		// Action N (L). The rule for notype gives two errors, and need is present, so nothing else
		// is reported.
		String out = check("<c id=\"7\"><Name>N</Name><Label>L</Label><p><n>notype</n><v>1</v></p><p><n>need</n><v>1</v></p></c>",
				new WorkflowHandler(), false);
		assertEquals("\t\t<error  actionID=\"7\">Action N (L): a definition rule has no type</error>\n"
				+ "\t\t<error  actionID=\"7\">Action N (L): definition rule /config/rules/param could not be read</error>\n", out);
	}
}
