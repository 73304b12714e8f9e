/*
 * Serves a SOAP service on port 38145 through Peer for the whole class. After the login check, a
 * GET returns the WSDL from the test resources. A POST records its SOAPAction header in actions,
 * parses the body, and answers add or greet with an rpc/encoded response. The tests run web/ws.wrf
 * on request elements built from REQUEST. They check the combined result, the order of the SOAP
 * actions, and the error for a port that refuses connections.
 */
package de.lanritro.integration.adapter.wsadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.lanritro.integration.adapter.http.Peer;
import de.lanritro.integration.engine.WorkflowRun;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpServer;

/**
 * WSAdapter in a process: the requests of the input go through the WSIF stand-in (Axis 1.4) to
 * a loopback rpc/encoded SOAP service "Calc" (add, greet) that needs the login x4/secret, for
 * its WSDL too.
 */
public class WSAdapterTest {

	/**
	 * Format arguments in order: request id, port, operation name, and the argument elements.
	 */
	private static final String REQUEST = "<request id=\"%s\" wsdl=\"http://127.0.0.1:%d/calc?wsdl\" operationName=\"%s\" login=\"x4\" pwd=\"secret\">%s</request>";

	private static HttpServer server;

	/**
	 * Synchronized because the server's handler threads add to it while the test thread reads it.
	 */
	private static final List actions = Collections.synchronizedList(new ArrayList());

	@BeforeClass
	public static void start() throws Exception {
		final byte[] wsdl = Files.readAllBytes(Paths.get("src/test/resources/repository/10/web/calc.wsdl"));
		server = Peer.start(38145, exchange -> {
			// An exchange without the expected login ends here. The handler does nothing more with
			// it.
			if (!Peer.authorized(exchange, "x4:secret")) {
				return;
			}
			// The WSDL is read with GET, so fetching it needs the login too.
			if (exchange.getRequestMethod().equals("GET")) {
				Peer.reply(exchange, 200, "text/xml", wsdl);
				return;
			}
			actions.add(exchange.getRequestHeaders().getFirst("SOAPAction"));
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				Element body = (Element) factory.newDocumentBuilder().parse(new ByteArrayInputStream(Peer.body(exchange)))
						.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0);
				Node call = body.getFirstChild();
				// Skips whitespace and other non-element nodes before the operation element inside
				// Body.
				while (call.getNodeType() != Node.ELEMENT_NODE) {
					call = call.getNextSibling();
				}
				Element op = (Element) call;
				String answer;
				// Any operation other than add is answered as greet.
				if (op.getLocalName().equals("add")) {
					// With add 2 and 3, both operands go through value, in case they arrive as
					// multiRef references, then are parsed and summed to 5.
					int sum = Integer.parseInt(value(body, op, "a")) + Integer.parseInt(value(body, op, "b"));
					answer = "<ns1:addResponse xmlns:ns1=\"urn:calc\"><sum xsi:type=\"xsd:int\">" + sum + "</sum></ns1:addResponse>";
				} else {
					answer = "<ns1:greetResponse xmlns:ns1=\"urn:calc\"><greeting xsi:type=\"xsd:string\">Hello "
							+ value(body, op, "name") + "</greeting></ns1:greetResponse>";
				}
				Peer.reply(exchange, 200, "text/xml; charset=UTF-8", ("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
						+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
						+ "<soapenv:Body soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" + answer
						+ "</soapenv:Body></soapenv:Envelope>").getBytes("UTF-8"));
			} catch (Exception e) {
				// Any failure while parsing or answering, such as a missing parameter or a
				// non-numeric operand, gives status 500 with the exception text.
				Peer.reply(exchange, 500, "text/plain", e.toString().getBytes());
			}
		});
	}

	/** the text of the parameter, or of the multiRef element its href names (SOAP encoding) */
	private static String value(Element body, Element operation, String name) {
		// Takes the first element of that name under the operation. An href such as #id0 is looked
		// up among all multiRef elements of the body by id. The element's own text is used when it
		// has no href, since getAttribute then returns an empty string, or when no multiRef
		// matches.
		Element param = (Element) operation.getElementsByTagName(name).item(0);
		String href = param.getAttribute("href");
		if (href.startsWith("#")) {
			NodeList refs = body.getElementsByTagName("multiRef");
			for (int i = 0; i < refs.getLength(); i++) {
				if (href.substring(1).equals(((Element) refs.item(i)).getAttribute("id"))) {
					return refs.item(i).getTextContent();
				}
			}
		}
		return param.getTextContent();
	}

	@AfterClass
	public static void stop() {
		// Stops at once, without waiting for exchanges in progress.
		server.stop(0);
	}

	@Test
	public void callsOneOperationPerRequest() throws Exception {
		WorkflowRun run = new WorkflowRun("web/ws.wrf", "<requests>"
				+ String.format(REQUEST, "total", 38145, "add", "<argument>2</argument><argument>3</argument>")
				+ String.format(REQUEST, "hello", 38145, "greet", "<argument>X4</argument>") + "</requests>");
		// Each answer is wrapped in an element named after its request id, in the order of the
		// requests.
		assertTrue(run.actionFile("result", 1).endsWith("<results><total><sum>5</sum></total><hello><greeting>Hello X4</greeting></hello></results>"));
		assertEquals("1", run.actionFile("status", 1));
		// One SOAP call per request, in request order. The refused test never reaches the server,
		// so only these two calls are recorded.
		assertEquals("[\"urn:calc#add\", \"urn:calc#greet\"]", actions.toString());
	}

	@Test
	public void refusedConnectionGivesErrorStatus() throws Exception {
		// Peer.CLOSED_PORT gives a refused connection. The action reports it in its result with
		// status -1.
		WorkflowRun run = new WorkflowRun("web/ws.wrf", "<requests>" + String.format(REQUEST, "total", Peer.CLOSED_PORT, "add", "<argument>2</argument><argument>3</argument>") + "</requests>");
		assertTrue(run.actionFile("result", 1).contains("Connection refused"));
		assertEquals("-1", run.actionFile("status", 1));
	}
}
