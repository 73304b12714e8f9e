package de.lanritro.integration.adapter.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.lanritro.integration.engine.WorkflowRun;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * iXroute HTTP (XrouteHTTP, http.AdapterImpl, HTTPClient) against a loopback file server: PUT and
 * POST store a file, GET and DELETE need the login x4/secret, /upload/ takes a multipart POST.
 */
public class XrouteHTTPTest {

	private static HttpServer server;

	private static final Map files = Collections.synchronizedMap(new HashMap());

	private static final List requests = Collections.synchronizedList(new ArrayList());

	private static String upload;

	private static WorkflowRun run;

	@BeforeClass
	public static void runProcess() throws Exception {
		server = Peer.start(38141, exchange -> {
			String method = exchange.getRequestMethod();
			String path = exchange.getRequestURI().getPath();
			requests.add(method + " " + path);
			if (path.startsWith("/upload/")) {
				upload = exchange.getRequestHeaders().getFirst("Content-Type") + "\n" + new String(Peer.body(exchange), "UTF-8");
				Peer.reply(exchange, 200, "text/plain", "ok".getBytes());
			} else if (method.equals("PUT")) {
				files.put(path, Peer.body(exchange));
				Peer.reply(exchange, 201, null, new byte[0]);
			} else if (method.equals("POST")) {
				byte[] body = Peer.body(exchange);
				if (body.length > 0) {
					files.put(path, body);
					Peer.reply(exchange, 200, null, new byte[0]);
				} else {
					Peer.reply(exchange, 200, "text/xml; charset=UTF-8", (byte[]) files.get(path));
				}
			} else if (Peer.authorized(exchange, "x4:secret")) {
				if (method.equals("DELETE")) {
					files.remove(path);
					Peer.reply(exchange, 200, null, new byte[0]);
				} else {
					Peer.reply(exchange, 200, "text/plain; charset=UTF-8", (byte[]) files.get(path));
				}
			}
		});
		run = new WorkflowRun("web/http.wrf", "Hello X4");
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	@Test
	public void sendsByPutPostAndMultipartAndReceivesByGetAndPost() throws Exception {
		assertTrue(run.actionFile("result", 1).endsWith("<http-code>201</http-code>"));
		assertTrue(run.actionFile("result", 2).endsWith("<http-code>200</http-code>"));
		// POST sent the result of the PUT, and receiving by POST gives it back
		assertEquals(run.actionFile("result", 1), run.actionFile("result", 5));
		// the multipart POST carries the result of the POST as the part "upload", file c.txt
		assertTrue(upload.startsWith("multipart/form-data; boundary="));
		assertTrue(upload.contains("Content-Disposition: form-data; name=\"upload\"; filename=\"c.txt\""));
		assertTrue(upload.contains("Content-Type: text/plain; charset=UTF-8"));
		assertTrue(upload.contains(run.actionFile("result", 2)));
		assertTrue(run.actionFile("result", 3).endsWith("<http-code>200</http-code>"));
		// GET with login, toXML and delete
		String get = run.actionFile("result", 4);
		assertTrue(get.contains("<header><name>Content-type</name><value>text/plain; charset=UTF-8</value></header>"));
		assertTrue(get.endsWith("<content encoding=\"base64\">SGVsbG8gWDQ=</content></document>"));
		assertTrue(requests.contains("DELETE /files/a.txt"));
		assertFalse(files.containsKey("/files/a.txt"));
		for (int action = 1; action <= 5; action++) {
			assertEquals("1", run.actionFile("status", action));
		}
	}

	@Test
	public void refusedConnectionGivesErrorStatus() throws Exception {
		assertEquals("-1", run.actionFile("status", 6));
	}
}
