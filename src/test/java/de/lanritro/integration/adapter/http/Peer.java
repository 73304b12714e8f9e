package de.lanritro.integration.adapter.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Base64;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * The loopback peers of the web adapter tests: the JDK's HttpServer (or HttpsServer) on
 * 127.0.0.1, and keystores made with the JDK's keytool.
 */
public class Peer {

	/** a port nothing listens on */
	public static final int CLOSED_PORT = 38149;

	public static HttpServer start(int port, HttpHandler handler) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", handler);
		server.start();
		return server;
	}

	public static HttpsServer startHttps(int port, File keystore, String password, HttpHandler handler) throws Exception {
		KeyStore store = KeyStore.getInstance("JKS");
		InputStream in = new FileInputStream(keystore);
		store.load(in, password.toCharArray());
		in.close();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, password.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(context));
		server.createContext("/", handler);
		server.start();
		return server;
	}

	/** A JKS keystore at path with one self-signed RSA key pair "x4" (CN=localhost). */
	public static File keystore(String path, String password) throws Exception {
		File file = new File(path);
		file.getParentFile().mkdirs();
		file.delete();
		String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
		Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "x4", "-keyalg", "RSA", "-keysize", "2048",
				"-dname", "CN=localhost", "-validity", "2", "-storetype", "JKS", "-keystore", file.getPath(),
				"-storepass", password, "-keypass", password).redirectErrorStream(true).start();
		p.getInputStream().readAllBytes();
		if (p.waitFor() != 0) {
			throw new IOException("keytool failed");
		}
		return file;
	}

	public static byte[] body(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	public static void reply(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
		if (contentType != null) {
			exchange.getResponseHeaders().set("Content-Type", contentType);
		}
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}

	/** Answers 401 with a Basic challenge unless the request carries the login user:password. */
	public static boolean authorized(HttpExchange exchange, String login) throws IOException {
		String expected = "Basic " + Base64.getEncoder().encodeToString(login.getBytes("UTF-8"));
		if (expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
			return true;
		}
		body(exchange);
		exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"x4\"");
		reply(exchange, 401, null, new byte[0]);
		return false;
	}
}
