package de.lanritro.integration.adapter.httpws;

import static org.junit.Assert.assertEquals;

import de.lanritro.integration.adapter.http.Peer;
import de.lanritro.integration.engine.WorkflowRun;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * HttpWSAdapter in a process against a loopback SOAP peer that needs the login x4/secret and
 * answers the SOAPAction, the content type and the body it got.
 */
public class HttpWSAdapterTest {

	private static final String ENVELOPE = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>%s</s:Body></s:Envelope>";

	private static HttpServer server;

	private static WorkflowRun run;

	@BeforeClass
	public static void runProcess() throws Exception {
		server = Peer.start(38144, exchange -> {
			if (Peer.authorized(exchange, "x4:secret")) {
				String answer = "<answer action='" + exchange.getRequestHeaders().getFirst("SOAPAction") + "' type='"
						+ exchange.getRequestHeaders().getFirst("Content-Type") + "' path='" + exchange.getRequestURI().getPath()
						+ "'>" + new String(Peer.body(exchange), "UTF-8").length() + "</answer>";
				Peer.reply(exchange, 200, "text/xml; charset=UTF-8", String.format(ENVELOPE, answer).getBytes("UTF-8"));
			}
		});
		run = new WorkflowRun("web/httpws.wrf", String.format(ENVELOPE, "<hello>X4</hello>"));
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	@Test
	public void callsTheServiceWithSoapActionAndLogin() throws Exception {
		String request = String.format(ENVELOPE, "<hello>X4</hello>");
		assertEquals(String.format(ENVELOPE, "<answer action='urn:echo' type='text/xml; charset=UTF-8' path='/soap/echo'>"
				+ request.length() + "</answer>"), run.actionFile("result", 2));
		assertEquals("1", run.actionFile("status", 2));
	}

	@Test
	public void refusedConnectionGivesErrorStatus() throws Exception {
		assertEquals("-1", run.actionFile("status", 3));
	}
}
