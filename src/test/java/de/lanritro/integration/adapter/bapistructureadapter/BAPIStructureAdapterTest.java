package de.lanritro.integration.adapter.bapistructureadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.standin.SAPSystem;

import de.lanritro.integration.engine.WorkflowRun;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.util.Hashtable;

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
		System.setProperty(SAPSystem.PROPERTY, "src/test/resources/sap/system.xml");
	}

	@Test
	public void structureOfTheBapi() throws Exception {
		WorkflowRun run = new WorkflowRun("sap/bapistructure.wrf", "<X4><BAPIStructureAdapter><bapiname>bapi_x4_order_create</bapiname></BAPIStructureAdapter></X4>");
		assertEquals("1", run.actionFile("status", 1));
		Document result = DocumentHelper.parseText(run.actionFile("result", 1));
		assertEquals("bapi_x4_order_create", result.valueOf("/X4SAP/bapicall/@name"));
		assertEquals(1, result.selectNodes("/X4SAP/bapicall/input/INPUT/HEADER/CURRENCY").size());
		assertEquals(1, result.selectNodes("/X4SAP/bapicall/output/OUTPUT/TOTAL").size());
		assertEquals(1, result.selectNodes("/X4SAP/bapicall/table/TABLES/ITEMS/PRICE").size());
		assertEquals(2, result.selectNodes("/X4SAP/bapicall/table/TABLES/*").size());
	}

	@Test
	public void unknownBapiFails() throws Exception {
		WorkflowRun run = new WorkflowRun("sap/bapistructure.wrf", "<X4><BAPIStructureAdapter><bapiname>Z_NOPE</bapiname></BAPIStructureAdapter></X4>");
		assertEquals("-1", run.actionFile("status", 1));
		assertTrue(run.actionFile("result", 1).contains("NullPointerException"));

		// the same instance after the failure: a known BAPI is OK again
		BAPIStructureAdapter adapter = new BAPIStructureAdapter();
		Hashtable params = new Hashtable();
		params.put("jco.client.client", "800");
		params.put("jco.client.user", "X4");
		params.put("jco.client.passwd", "secret");
		params.put("jco.client.ashost", "localhost");
		params.put("jco.client.sysnr", "00");
		params.put("input", X4DocumentFactory.createX4Document("<X4><BAPIStructureAdapter><bapiname>Z_NOPE</bapiname></BAPIStructureAdapter></X4>".getBytes(), "UTF-8", "text/xml"));
		adapter.execute(params);
		assertEquals(-1, adapter.getStatus());
		params.put("input", X4DocumentFactory.createX4Document("<X4><BAPIStructureAdapter><bapiname>BAPI_X4_ECHO</bapiname></BAPIStructureAdapter></X4>".getBytes(), "UTF-8", "text/xml"));
		adapter.execute(params);
		assertEquals(1, adapter.getStatus());
	}
}
