/*
 * Asks the structure adapter for the parameter layout of a named function, against a system
 * described by a test XML file, and checks the nodes of the answer by XPath.
 */
package de.lanritro.integration.adapter.bapistructureadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.standin.SAPSystem;

import de.lanritro.integration.engine.WorkflowRun;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * BAPIStructureAdapter in sap/bapistructure.wrf against the SAP stand-in whose system
 * src/test/resources/sap/system.xml defines.
 */
public class BAPIStructureAdapterTest {

	@BeforeClass
	public static void system() {
		// The property names the file SAPSystem reads its system from; it stays set for the whole
		// JVM.
		System.setProperty(SAPSystem.PROPERTY, "src/test/resources/sap/system.xml");
	}

	@Test
	public void structureOfTheBapi() throws Exception {
		WorkflowRun run = new WorkflowRun("sap/bapistructure.wrf", "<X4><BAPIStructureAdapter><bapiname>bapi_x4_order_create</bapiname></BAPIStructureAdapter></X4>");
		assertEquals("1", run.actionFile("status", 1));
		Document result = DocumentHelper.parseText(run.actionFile("result", 1));
		// The name attribute echoes the requested function name unchanged.
		assertEquals("bapi_x4_order_create", result.valueOf("/X4SAP/bapicall/@name"));
		assertEquals(1, result.selectNodes("/X4SAP/bapicall/input/INPUT/HEADER/CURRENCY").size());
		assertEquals(1, result.selectNodes("/X4SAP/bapicall/output/OUTPUT/TOTAL").size());
		assertEquals(1, result.selectNodes("/X4SAP/bapicall/table/TABLES/ITEMS/PRICE").size());
		// Exactly two children sit under TABLES, ITEMS being one of them.
		assertEquals(2, result.selectNodes("/X4SAP/bapicall/table/TABLES/*").size());
	}

	@Test
	public void unknownBapiFails() throws Exception {
		WorkflowRun run = new WorkflowRun("sap/bapistructure.wrf", "<X4><BAPIStructureAdapter><bapiname>Z_NOPE</bapiname></BAPIStructureAdapter></X4>");
		assertEquals("-1", run.actionFile("status", 1));
		// An unknown name ends the action with status -1 and a NullPointerException in the result
		// text.
		assertTrue(run.actionFile("result", 1).contains("NullPointerException"));
	}
}
