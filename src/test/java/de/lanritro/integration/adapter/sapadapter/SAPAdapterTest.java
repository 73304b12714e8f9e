/*
 * Drives the JCo 2 SAP adapter process sap/jco2.wrf and the explorer processes against the system
 * that SAPSystem loads from the XML file named in a property set once before all tests. Each
 * WorkflowRun executes a whole process, and the two helpers read one action's status or result
 * file by its number. IDocs are counted against a baseline taken before each run, because the
 * received list spans every run in the JVM. explorer is public and static so that the JCo 3 test
 * can reuse it with its own process.
 */
package de.lanritro.integration.adapter.sapadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.mw.jco.JCO;
import com.sap.standin.SAPSystem;

import de.lanritro.integration.engine.WorkflowRun;

import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The JCo 2 SAP adapter and explorer in processes of sap/ against the SAP stand-in whose system
 * src/test/resources/sap/system.xml defines.
 */
public class SAPAdapterTest {

	/**
	 * The id is written escaped as a&amp;b and must come back unescaped as a&b. The two items,
	 * quantity 2 at 1.5 and quantity 1 at 7, give 2×1.5 + 1×7 = 10, the TOTAL checked below.
	 */
	static final String ORDER = "<X4SAP><X4IDoc type=\"ZX4ORD01\"><X4Structure><ZX4ORD01><IDOC><E1HEAD><ORDERNO>4711</ORDERNO>"
			+ "<CUSTOMER>C1</CUSTOMER><E1ITEM><MATNR>M1</MATNR><QTY>2</QTY></E1ITEM></E1HEAD></IDOC></ZX4ORD01></X4Structure>"
			+ "<X4Mandatory><X4MsgType><MSGTYPE>ZX4ORD</MSGTYPE></X4MsgType><X4RecipientPartnerNumber>SAPX4</X4RecipientPartnerNumber>"
			+ "<X4SenderPort/><X4IDocSyntaxStrict>true</X4IDocSyntaxStrict></X4Mandatory></X4IDoc>"
			+ "<bapicall name=\"bapi_x4_order_create\" id=\"a&amp;b\"><input><INPUT><CUSTOMER>C1</CUSTOMER><HEADER><ORDERNO>4711</ORDERNO>"
			+ "<CURRENCY>EUR</CURRENCY></HEADER></INPUT></input><table><TABLES><ITEMS><item><MATNR>M1</MATNR><QTY>2</QTY><PRICE>1.5</PRICE></item>"
			+ "<item><MATNR>M2</MATNR><QTY>1</QTY><PRICE>7</PRICE></item></ITEMS></TABLES></table></bapicall></X4SAP>";

	/**
	 * Runs once before the first test, ahead of any WorkflowRun. The system property stays set for
	 * the rest of the JVM.
	 */
	@BeforeClass
	public static void system() {
		System.setProperty(SAPSystem.PROPERTY, "src/test/resources/sap/system.xml");
	}

	public static int status(WorkflowRun run, int action) throws Exception {
		// parseInt throws NumberFormatException if the status file holds anything but an integer,
		// which fails the test.
		return Integer.parseInt(run.actionFile("status", action));
	}

	public static Document result(WorkflowRun run, int action) throws Exception {
		// parseText throws DocumentException on text that is not XML, so failed actions are read
		// raw through actionFile instead.
		return DocumentHelper.parseText(run.actionFile("result", action));
	}

	@Test
	public void bapiCallAndIDocGoToSapPlainPooledAndInATransaction() throws Exception {
		int before = SAPSystem.getReceivedIDocs().size();
		WorkflowRun run = new WorkflowRun("sap/jco2.wrf", ORDER);

		// Actions 1 and 2 send the same input by different routes, so each assertion in the loop
		// must hold for both results.
		for (int action = 1; action <= 2; action++) {
			assertEquals(1, status(run, action));
			Document result = result(run, action);
			assertEquals("bapi_x4_order_create", result.valueOf("/X4SAP/bapicall/@name"));
			assertEquals("a&b", result.valueOf("/X4SAP/bapicall/@id"));
			// Built from the input's CUSTOMER C1 and ORDERNO 4711, joined by a hyphen.
			assertEquals("C1-4711", result.valueOf("/X4SAP/bapicall/output/OUTPUT/ORDERID"));
			assertEquals(10.0, Double.parseDouble(result.valueOf("/X4SAP/bapicall/output/OUTPUT/TOTAL")), 0.001);
			assertEquals("M2", result.valueOf("/X4SAP/bapicall/table/TABLES/ITEMS/item[2]/MATNR"));
			assertEquals("2 items in EUR", result.valueOf("/X4SAP/bapicall/table/TABLES/RETURN/item/MESSAGE"));
		}
		// action 3 takes the result of action 2: its tables, no imports, no IDoc
		assertEquals(1, status(run, 3));
		// Without the CUSTOMER and ORDERNO imports the order id is "-", yet TOTAL is still 10,
		// because the ITEMS table travels on in action 2's result.
		assertEquals("-", result(run, 3).valueOf("/X4SAP/bapicall/output/OUTPUT/ORDERID"));
		assertEquals(10.0, Double.parseDouble(result(run, 3).valueOf("/X4SAP/bapicall/output/OUTPUT/TOTAL")), 0.001);
		// one IDoc from each of the actions 1 and 2, with its fields
		List idocs = SAPSystem.getReceivedIDocs();
		assertEquals(before + 2, idocs.size());
		// Index before is the first IDoc of this run. The list is raw, so the element is cast to
		// String.
		Document idoc = DocumentHelper.parseText((String) idocs.get(before));
		assertEquals("2", idoc.valueOf("/ZX4ORD01/IDOC/E1HEAD/E1ITEM/QTY"));
		assertEquals("C1", idoc.valueOf("/ZX4ORD01/IDOC/E1HEAD/CUSTOMER"));

		// the logon is refused
		assertEquals(-1, status(run, 4));
		// The message argument shows the whole result text if the expected logon error is absent.
		assertTrue(run.actionFile("result", 4), run.actionFile("result", 4).contains("password is incorrect"));

		// the transaction's client went back to the pool when the process ended; the pool holds
		// the clients of the two repositories
		assertEquals(2, JCO.getClientPoolManager().getPool("X4P5").getNumUsed());
	}

	@Test
	public void unknownFunctionAndBadIDocFailTheAction() throws Exception {
		WorkflowRun run = new WorkflowRun("sap/jco2.wrf", "<X4SAP><bapicall name=\"Z_NOPE\"/></X4SAP>");
		assertEquals(-1, status(run, 1));
		assertTrue(run.actionFile("result", 1).contains("Unable to create SAP function: Z_NOPE"));

		// E1HEAD is mandatory: the strict syntax check stops the IDoc
		int before = SAPSystem.getReceivedIDocs().size();
		// X4Structure is empty, so the mandatory E1HEAD segment is missing.
		run = new WorkflowRun("sap/jco2.wrf", "<X4SAP><X4IDoc type=\"ZX4ORD01\"><X4Structure/><X4Mandatory><X4IDocSyntaxStrict>true</X4IDocSyntaxStrict>"
				+ "</X4Mandatory></X4IDoc></X4SAP>");
		assertEquals(-1, status(run, 1));
		assertTrue(run.actionFile("result", 1).contains("Syntax error IDoc: ZX4ORD01"));
		// without the check it goes out (actions 1 and 2)
		run = new WorkflowRun("sap/jco2.wrf", "<X4SAP><X4IDoc type=\"ZX4ORD01\"><X4Structure/></X4IDoc></X4SAP>");
		assertEquals(1, status(run, 1));
		// before was taken ahead of the strict run, which sent nothing, so +2 counts only the two
		// IDocs from this last run.
		assertEquals(before + 2, SAPSystem.getReceivedIDocs().size());
	}

	/** Checks the explorer actions of a package's process sap/explorer-<pkg>.wrf. */
	public static void explorer(String pkg, String emptyIdocStructure) throws Exception {
		// Actions 1 to 6 work on a BAPI name input, and actions 7 and 8 on an IDoc name input.
		// emptyIdocStructure is the path between X4Structure and E1HEAD in the empty IDoc:
		// "ZX4ORD01/IDOC/" for this package, "" for JCo 3.
		WorkflowRun run = new WorkflowRun("sap/explorer-" + pkg + ".wrf", "<Bapiname>BAPI_X4_ORDER_CREATE</Bapiname>");
		for (int action = 1; action <= 6; action++)
			assertEquals("action " + action, 1, status(run, action));
		Document tree = result(run, 1);
		assertEquals("BAPI_X4_ECHO", tree.valueOf("/BapiTree/Group[@name='ZX4']/Bapi[2]/@name"));
		// //Bapi counts Bapi elements in every group, so the whole tree holds just these two.
		assertEquals(2, tree.selectNodes("//Bapi").size());
		assertEquals("Create an order", result(run, 2).valueOf("/Bapis/Bapi[@name='BAPI_X4_ORDER_CREATE']/@text"));
		assertEquals(1, result(run, 2).selectNodes("/Bapis/Bapi").size());
		Document bapi = result(run, 3);
		assertEquals("CURRENCY", bapi.valueOf("/Bapi/Parameter[@class='I' and @name='HEADER']/Field[2]/@name"));
		assertEquals("T", bapi.valueOf("/Bapi/Parameter[@name='RETURN']/@class"));
		Document empty = result(run, 4);
		assertEquals("BAPI_X4_ORDER_CREATE", empty.valueOf("/X4SAP/bapicall/@name"));
		assertEquals(1, empty.selectNodes("/X4SAP/bapicall/input/INPUT/HEADER/CURRENCY").size());
		assertEquals(1, empty.selectNodes("/X4SAP/bapicall/table/TABLES/ITEMS/item/PRICE").size());
		assertEquals("BAPI_X4_ORDER_CREATE", result(run, 5).valueOf("/Bapiname"));
		assertEquals("ZX4ORD", result(run, 6).valueOf("/IdocList/Idoc[@type='ZX4ORD01']/@message"));

		run = new WorkflowRun("sap/explorer-" + pkg + ".wrf", "<Idocname>ZX4ORD01</Idocname>");
		assertEquals(1, status(run, 7));
		assertEquals("E1HEAD", result(run, 7).valueOf("/Idoc[@type='ZX4ORD01']/Segment[Field/@name='MATNR']/@parent"));
		assertEquals(1, status(run, 8));
		Document idoc = result(run, 8);
		// With the JCo 2 prefix the path reads X4Structure/ZX4ORD01/IDOC/E1HEAD/E1ITEM/QTY.
		assertEquals(1, idoc.selectNodes("/X4SAP/X4IDoc[@type='ZX4ORD01']/X4Structure/" + emptyIdocStructure + "E1HEAD/E1ITEM/QTY").size());
		assertEquals("ZX4ORD", idoc.valueOf("//X4MsgType/MSGTYPE"));

		// an unknown BAPI
		run = new WorkflowRun("sap/explorer-" + pkg + ".wrf", "<Bapiname>Z_NOPE</Bapiname>");
		assertEquals(-1, status(run, 4));
		assertEquals("Error finding BAPI", run.actionFile("result", 4));
		// Action 3 still returns parseable XML for an unknown BAPI, only with no Parameter
		// elements.
		assertEquals(0, result(run, 3).selectNodes("/Bapi/Parameter").size());
	}

	@Test
	public void explorerActions() throws Exception {
		explorer("sapadapter", "ZX4ORD01/IDOC/");
	}
}
