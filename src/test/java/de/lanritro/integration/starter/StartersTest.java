/*
 * Starts the web app once, then drives its TCP and SOAP starters from outside: over a socket with
 * TcpStarterClient, over HTTP with posted SOAP envelopes, and through the platform MBean server
 * where the starters register. soap() puts basic authentication on every request it builds, so the
 * unauthenticated call goes through X4Server.call instead. Results are read from the status code,
 * the X-X4-Status header, the response body and MBean attributes.
 */
package de.lanritro.integration.starter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.lanritro.integration.server.X4Server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.net.HttpURLConnection;
import java.nio.file.Files;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The TCP and SOAP starters of the web app.
 */
public class StartersTest {

	/**
	 * The echo processes hand this body back, so the tests look for <hello>world</hello> in the
	 * answer.
	 */
	private static final String ENVELOPE = "<SOAP:Envelope xmlns:SOAP=\"http://schemas.xmlsoap.org/soap/envelope/\">"
			+ "<SOAP:Body><hello>world</hello></SOAP:Body></SOAP:Envelope>";

	@BeforeClass
	public static void startServer() throws Exception {
		// X4Server.start is synchronized and builds Jetty only while none runs, so test classes
		// sharing one JVM share one server.
		X4Server.start();
	}

	private static HttpURLConnection soap(String path, String action, String body) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new java.net.URL(X4Server.url + path).openConnection();
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "text/xml");
		con.setRequestProperty("SOAPAction", action);
		// Valid for the user of path 10; path 11 still answers 401 with them, so the login is
		// checked per path.
		con.setRequestProperty("Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString("tester:secret".getBytes()));
		con.getOutputStream().write(body.getBytes("UTF-8"));
		// getResponseCode sends the request and waits for the status, so callers can read headers
		// and body right away.
		con.getResponseCode();
		return con;
	}

	@Test
	public void tcpStarterRunsTheConfiguredProcess() throws Exception {
		// The TCP starter's MBean is named by its port and bound address; it is registered only
		// once the web app has started the starter the client is about to reach.
		assertTrue(ManagementFactory.getPlatformMBeanServer().isRegistered(
				new ObjectName("de.lanritro.X4.TcpStarter:port=47110,host=/127.0.0.1")));
		File in = new File("target/tcp-in.txt"), out = new File("target/tcp-out.txt");
		Files.write(in.toPath(), "over TCP".getBytes());
		PrintStream stdout = System.out;
		ByteArrayOutputStream status = new ByteArrayOutputStream();
		// The client prints the process status on System.out; the finally block restores the
		// stream, so a failure does not leave later output going into this buffer.
		System.setOut(new PrintStream(status));
		try {
			TcpStarterClient.main(new String[] { "127.0.0.1", "47110", in.getPath(), out.getPath() });
		} finally {
			System.setOut(stdout);
		}
		assertEquals("1", status.toString().trim());
		assertEquals("over TCP", new String(Files.readAllBytes(out.toPath())));
	}

	@Test
	public void wsStarterRunsTheProcessOfTheSoapMethod() throws Exception {
		HttpURLConnection call = soap("WSStarter/10/soap", "", ENVELOPE);
		assertEquals("1", call.getHeaderField("X-X4-Status"));
		assertTrue(X4Server.content(call).contains("<hello>world</hello>"));
		// Even with an empty body this posts; the ?wsdl query is what makes the starter answer
		// with its WSDL.
		assertEquals(200, soap("WSStarter/10/soap?wsdl", "", "").getResponseCode());
		// the path's user must log in
		assertEquals(401, X4Server.call("WSStarter/10/soap", ENVELOPE).getResponseCode());
		assertEquals(401, soap("WSStarter/11/soap", "", ENVELOPE).getResponseCode());
	}

	@Test
	public void wsStarter2RunsTheOperationOfTheSoapAction() throws Exception {
		String content = X4Server.content(soap("ws/echo", "\"echo\"", ENVELOPE));
		assertTrue(content, content.matches("(?s).*Envelope.*<SOAP:Body><hello>world</hello></SOAP:Body>.*"));
		String wsdl = X4Server.content(X4Server.call("ws/echo?wsdl", null));
		// The generated WSDL names the soapAction echoBody and the relative address ws/echo.
		assertTrue(wsdl, wsdl.contains("soapAction=\"echoBody\"") && wsdl.contains("<soap:address location=\"ws/echo\""));

		MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
		ObjectName echo = new ObjectName("de.lanritro.X4.WS2Starter:name=Echo,urlPart=/echo");
		// The counter attribute is a Long, so an int literal would not compare equal.
		assertEquals(new Long(1), mbs.getAttribute(echo, "Counter"));
		// With InService off the endpoint answers 503; finally switches it back so other calls to
		// ws/echo are not refused.
		mbs.setAttribute(echo, new Attribute("InService", Boolean.FALSE));
		try {
			assertEquals(503, soap("ws/echo", "echo", ENVELOPE).getResponseCode());
		} finally {
			mbs.setAttribute(echo, new Attribute("InService", Boolean.TRUE));
		}
	}

	@Test
	public void soapErrors() throws Exception {
		// An unknown path gives 404 for calls and WSDL alike, an unknown SOAPAction on a known
		// path 501, and a body that is not XML 500.
		assertEquals(404, soap("ws/nothing", "echo", ENVELOPE).getResponseCode());
		assertEquals(404, X4Server.call("ws/nothing?wsdl", null).getResponseCode());
		HttpURLConnection unknown = soap("ws/echo", "other", ENVELOPE);
		assertEquals(501, unknown.getResponseCode());
		assertEquals(500, soap("ws/echo", "echo", "<not xml").getResponseCode());
	}
}
