/*
 * Drives the JCo 3 SAP adapter process sap/jco3.wrf against the same system file as the JCo 2
 * test. One run sends an echo BAPI call and an IDoc through actions 1 and 2 and chains action 3 on
 * action 2's output. It then checks that no global properties or destination files are left
 * behind. An IDoc that breaks its mandatory rule is skipped while the action still reports
 * success, and the explorer checks reuse the JCo 2 helper.
 */
package de.lanritro.integration.adapter.sapadapterJCO3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.standin.SAPSystem;

import de.lanritro.integration.engine.WorkflowRun;

import java.io.File;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The JCo 3 SAP adapter and explorer in processes of sap/ against the SAP stand-in whose system
 * src/test/resources/sap/system.xml defines.
 */
public class SAPAdapterJCO3Test {

	@BeforeClass
	public static void system() {
		System.setProperty(SAPSystem.PROPERTY, "src/test/resources/sap/system.xml");
	}

	private static int status(WorkflowRun run, int action) throws Exception {
		return Integer.parseInt(run.actionFile("status", action));
	}

	private static Document result(WorkflowRun run, int action) throws Exception {
		return DocumentHelper.parseText(run.actionFile("result", action));
	}

	@Test
	public void bapiCallAndIDocGoToSapPlainAndInATransaction() throws Exception {
		int before = SAPSystem.getReceivedIDocs().size();
		// Saved before the run so the check after it holds whether the property was set or null.
		String configFile = System.getProperty("x4.config.file");
		WorkflowRun run = new WorkflowRun("sap/jco3.wrf", "<X4SAP><bapicall name=\"BAPI_X4_ECHO\" id=\"1\"><input><TEXT>Hallo</TEXT></input></bapicall>"
				+ "<X4IDoc type=\"ZX4ORD01\"><X4Structure><E1HEAD><ORDERNO>4712</ORDERNO><E1ITEM><MATNR>M9</MATNR></E1ITEM></E1HEAD></X4Structure>"
				+ "<X4Mandatory><X4MsgType><MSGTYPE>ZX4ORD</MSGTYPE></X4MsgType></X4Mandatory></X4IDoc></X4SAP>");
		for (int action = 1; action <= 2; action++) {
			assertEquals(1, status(run, action));
			Document result = result(run, action);
			assertEquals("HALLO", result.valueOf("/X4SAP/bapicall[@id='1']/output/OUTPUT/ANSWER"));
			assertEquals("5", result.valueOf("/X4SAP/bapicall/table/TABLES/LINES/item[2]/LINE"));
		}
		// action 3 has the result of action 2 as input: JCo 3 sets the first child of table as one
		// text value, which the table list TABLES can not take
		assertEquals(-1, status(run, 3));
		assertTrue(run.actionFile("result", 3).contains("TABLES"));
		List idocs = SAPSystem.getReceivedIDocs();
		// Counted against the baseline taken before the run: one IDoc each from actions 1 and 2.
		assertEquals(before + 2, idocs.size());
		assertEquals("M9", DocumentHelper.parseText((String) idocs.get(before)).valueOf("/ZX4ORD01/IDOC/E1HEAD/E1ITEM/MATNR"));
		// the adapter leaves the process-wide settings alone
		assertEquals(configFile, System.getProperty("x4.config.file"));
		assertEquals(null, System.getProperty("x4.url"));
		// the destination files are gone
		assertEquals(0, new File(".").list((dir, name) -> name.endsWith(".jcoDestination")).length);
	}

	@Test
	public void unknownFunctionFailsAndABadIDocIsNotSent() throws Exception {
		WorkflowRun run = new WorkflowRun("sap/jco3.wrf", "<X4SAP><bapicall name=\"Z_NOPE\"/></X4SAP>");
		assertEquals(-1, status(run, 1));
		assertTrue(run.actionFile("result", 1).contains("Unable to create SAP function: Z_NOPE"));

		// E1HEAD is mandatory: the IDoc is logged and skipped
		int before = SAPSystem.getReceivedIDocs().size();
		run = new WorkflowRun("sap/jco3.wrf", "<X4SAP><X4IDoc type=\"ZX4ORD01\"><X4Structure/></X4IDoc></X4SAP>");
		assertEquals(1, status(run, 1));
		// Status 1 with an unchanged count: here the failed check skips the IDoc without failing
		// the action, unlike the JCo 2 strict check.
		assertEquals(before, SAPSystem.getReceivedIDocs().size());
	}

	@Test
	public void explorerActions() throws Exception {
		// The empty prefix means E1HEAD sits directly below X4Structure in this package's empty
		// IDoc.
		de.lanritro.integration.adapter.sapadapter.SAPAdapterTest.explorer("sapadapterJCO3", "");
	}
}
