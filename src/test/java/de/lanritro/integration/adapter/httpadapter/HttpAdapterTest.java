package de.lanritro.integration.adapter.httpadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.lanritro.integration.adapter.http.Peer;
import de.lanritro.integration.adapter.httpadapter.impl.HttpInteraction;
import de.lanritro.integration.adapter.httpadapter.impl.HttpInteractionFactory;
import de.lanritro.integration.engine.WorkflowRun;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * HttpAdapter in a process against a loopback HTTP and HTTPS peer: /echo/ answers the request
 * body, /files/ a small XML document, /upload/ takes a multipart POST.
 */
public class HttpAdapterTest {

	private static HttpServer http;

	private static HttpServer https;

	private static File keystore;

	private static String post;

	private static String upload;

	private static WorkflowRun run;

	@BeforeClass
	public static void runProcess() throws Exception {
		HttpHandler handler = new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				String path = exchange.getRequestURI().getPath();
				String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
				byte[] body = Peer.body(exchange);
				if (path.startsWith("/echo/")) {
					post = contentType + "|" + exchange.getRequestHeaders().getFirst("X-Test") + "|"
							+ exchange.getRequestHeaders().getFirst("Accept");
					Peer.reply(exchange, 200, contentType, body);
				} else if (path.startsWith("/upload/")) {
					upload = contentType + "\n" + new String(body, "UTF-8");
					Peer.reply(exchange, 201, "text/plain", "stored".getBytes());
				} else {
					Peer.reply(exchange, 200, "text/xml", "<a>1</a>".getBytes());
				}
			}
		};
		keystore = Peer.keystore("target/web/https.jks", "secret");
		http = Peer.start(38142, handler);
		https = Peer.startHttps(38143, keystore, "secret", handler);
		run = new WorkflowRun("web/httpadapter.wrf", "Hello X4");
	}

	@AfterClass
	public static void stop() {
		http.stop(0);
		https.stop(0);
		keystore.delete();
	}

	@Test
	public void postsGetsAndPostsMultipart() throws Exception {
		assertEquals("Hello X4", run.actionFile("result", 2));
		assertEquals("text/plain; charset=UTF-8|a;b|text/plain", post);
		String get = run.actionFile("result", 3);
		assertTrue(get.contains("<document><HTTPstatus><code>200</code><reason>OK</reason></HTTPstatus>"));
		assertTrue(get.contains("<header><name>Content-type</name><value>text/xml</value></header>"));
		assertTrue(get.endsWith("</headers><content encoding=\"base64\">PGE+MTwvYT4=</content></document>"));
		// both parts are the document put into the process context as "part"
		assertEquals("stored", run.actionFile("result", 4));
		assertTrue(upload.startsWith("multipart/form-data; boundary="));
		assertTrue(upload.contains("name=\"upload\"; filename=\"a.txt\"\r\nContent-Type: text/plain; charset=UTF-8\r\n"));
		assertTrue(upload.contains("name=\"second\"; filename=\"b.xml\"\r\nContent-Type: text/xml; charset=ISO-8859-1\r\n"));
		assertEquals(2, upload.split("Hello X4").length - 1);
		for (int action = 2; action <= 4; action++) {
			assertEquals("1", run.actionFile("status", action));
		}
	}

	@Test
	public void getsOverHttpsWithTheKeystore() throws Exception {
		assertEquals("<a>1</a>", run.actionFile("result", 5));
		assertEquals("1", run.actionFile("status", 5));
		// a request keeps its own keystore when another configuration connects before it runs
		ConfigurationBean good = new ConfigurationBean(), other = new ConfigurationBean();
		for (ConfigurationBean bean : new ConfigurationBean[] { good, other }) {
			bean.setHost("https://127.0.0.1");
			bean.setPort("38143");
			bean.setDocumentName("a.xml");
			bean.setKeystorePath("target/web/https.jks");
		}
		good.setKeystorePassword("secret");
		other.setKeystorePassword("wrong");
		HttpInteraction first = HttpInteractionFactory.connect(good.toHttpConnectionParameters(), good);
		HttpInteractionFactory.connect(other.toHttpConnectionParameters(), other);
		assertEquals("<a>1</a>", new String(first.get().getContent(), "UTF-8"));
	}

	@Test
	public void wrongKeystorePasswordAndRefusedConnectionGiveErrorStatus() throws Exception {
		assertTrue(run.actionFile("result", 6).contains("password was incorrect"));
		assertEquals("-1", run.actionFile("status", 6));
		assertTrue(run.actionFile("result", 7).contains("Connection refused"));
		assertEquals("-1", run.actionFile("status", 7));
	}
}
