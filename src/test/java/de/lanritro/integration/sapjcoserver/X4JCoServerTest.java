package de.lanritro.integration.sapjcoserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.mw.idoc.IDoc;
import com.sap.mw.idoc.jco.JCoIDoc;
import com.sap.mw.jco.JCO;
import com.sap.standin.SAPSystem;

import de.lanritro.integration.server.X4Server;

import java.io.FileInputStream;
import java.util.Iterator;
import java.util.Properties;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * X4JCoServerFactory's main starts the RFC servers of src/test/resources/sap/server.properties at the
 * SAP stand-in; SAP (a client of the program id X4PROG) calls functions and sends IDocs to them, which
 * run the processes of sap/methods.xml on the X4 server. The processes send IDocs back to SAP, so
 * what they did shows in the system.
 */
public class X4JCoServerTest {

	private static JCO.Client sap;

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty(SAPSystem.PROPERTY, "src/test/resources/sap/system.xml");
		// the stylesheets of the processes are read in this JVM
		System.setProperty("x4.xstoreurl.method", "standalone");
		X4Server.start();
		X4JCoServerFactory.main(new String[] { "src/test/resources/sap/server.properties" });
		Properties gateway = new Properties();
		gateway.setProperty("jco.client.tpname", "X4PROG");
		sap = JCO.createClient(gateway);
		sap.connect();
	}

	private static JCO.Function function(String name, String text) {
		JCO.Function function = new JCO.Repository("SAP", sap).getFunctionTemplate(name).getFunction();
		function.getImportParameterList().setValue(text, "TEXT");
		return function;
	}

	/** @return the IDoc SAP received with this ORDERNO, waiting up to 10 s */
	private static Document idocBack(String orderNo) throws Exception {
		for (int i = 0; i < 100; i++) {
			for (Iterator it = SAPSystem.getReceivedIDocs().iterator(); it.hasNext();) {
				Document idoc = DocumentHelper.parseText((String) it.next());
				if (orderNo.equals(idoc.valueOf("/ZX4ORD01/IDOC/E1HEAD/ORDERNO")))
					return idoc;
			}
			Thread.sleep(100);
		}
		return null;
	}

	@Test
	public void rfcCallsRunTheirProcesses() throws Exception {
		// synchronous: the result fills exports and tables
		JCO.Function inbound = function("Z_X4_INBOUND", "hello from SAP");
		sap.execute(inbound);
		assertEquals("X4 got hello from SAP", inbound.getExportParameterList().getString("ANSWER"));
		assertEquals("<LINES><item><LINE>hello</LINE></item><item><LINE>from</LINE></item><item><LINE>SAP</LINE></item></LINES>",
				inbound.getTableParameterList().getTable("LINES").toXML());

		// asynchronous: the process runs after the call returned
		sap.execute(function("Z_X4_NOTIFY", "N1"));
		assertEquals("notify", idocBack("N1").valueOf("//CUSTOMER"));

		// InfoWriter only logs
		JCO.Function log = function("Z_X4_LOG", "L1");
		sap.execute(log);
		assertEquals("L1", log.getImportParameterList().getString("TEXT"));
	}

	@Test
	public void definedInterfacesGoToTheRepository() throws Exception {
		Properties properties = new Properties();
		properties.load(new FileInputStream("src/test/resources/sap/server.properties"));
		X4JCoServerFactory factory = X4JCoServerFactory.getFactory(null);
		factory.setProperties(properties);
		// a method without a class only declares its interface, it gets no handler
		assertNull(factory.createRequestHandlerRepository("res://sap/methods.xml").getHandlerRecord("Z_X4_CODES"));
		assertEquals("Z_X4_LOG[TEXT type=0 length=40 offset=0 decimals=0 flags=1]",
				String.valueOf(factory.getRepository().getFunctionInterface("Z_X4_LOG")));
		// a method without metainfo leaves the interface to the SAP system
		assertNull(factory.getRepository().getFunctionInterface("Z_X4_INBOUND"));
	}

	@Test
	public void failuresGoBackToSap() throws Exception {
		try {
			sap.execute(function("Z_X4_FAIL", "F1"));
			fail();
		} catch (JCO.Exception e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("RFC_ERROR_SYSTEM_FAILURE"));
		}
		try {
			sap.execute(function("Z_X4_UNDECLARED", "U1"));
			fail();
		} catch (JCO.Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Called with undeclared function: Z_X4_UNDECLARED"));
		}
	}

	@Test
	public void transactionalCallsCommitOrRollBack() throws Exception {
		String tid = sap.createTID();
		sap.execute(function("Z_X4_INBOUND", "t"), tid);
		sap.confirmTID(tid);
		assertEquals("commit", idocBack(tid).valueOf("//CUSTOMER"));

		tid = sap.createTID();
		try {
			sap.execute(function("Z_X4_FAIL", "t"), tid);
			fail();
		} catch (JCO.Exception e) {
		}
		assertEquals("rollback", idocBack(tid).valueOf("//CUSTOMER"));
	}

	@Test
	public void idocRunsItsProcess() throws Exception {
		IDoc.Document idoc = JCoIDoc.createDocument(JCoIDoc.createRepository("SAP", sap), "ZX4ORD01");
		IDoc.Segment head = idoc.getRootSegment().addChild("E1HEAD");
		head.setField("ORDERNO", "I1");
		head.addChild("E1ITEM").setField("MATNR", "M7");
		idoc.setMessageType("ZX4ORD");
		String tid = sap.createTID();
		sap.send(idoc, tid);
		sap.confirmTID(tid);
		Document back = idocBack("I1");
		assertNotNull(back);
		assertEquals("M7", back.valueOf("//E1ITEM/MATNR"));

		// a method without properties: InfoWriter takes the IDoc
		IDoc.Document log = JCoIDoc.createDocument(JCoIDoc.createRepository("SAP", sap), "ZX4LOG01");
		log.getRootSegment().addChild("E1LINE").setField("TEXT", "L2");
		tid = sap.createTID();
		sap.send(log, tid);
		sap.confirmTID(tid);
	}
}
