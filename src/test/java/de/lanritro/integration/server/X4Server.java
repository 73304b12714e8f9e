package de.lanritro.integration.server;

import de.lanritro.integration.server.api.i_iXjava;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The web app of src/main/webapp at /X4 in Jetty, as mvn jetty:run serves it; its
 * load-on-startup servlet starts the X4 server.
 */
public class X4Server {

	private static Server jetty;

	public static String url;

	/** the query strings of the requests, as an access log writes them */
	public static final List<String> queries = Collections.synchronizedList(new ArrayList<String>());

	public static synchronized i_iXjava start() throws Exception {
		if (jetty == null) {
			jetty = new Server(0);
			WebAppContext webapp = new WebAppContext("src/main/webapp", "/X4");
			webapp.setParentLoaderPriority(true);
			webapp.setThrowUnavailableOnStartupException(true);
			jetty.setHandler(webapp);
			jetty.setRequestLog((request, response) -> queries.add(request.getQueryString()));
			jetty.start();
			url = "http://localhost:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort() + "/X4/";
		}
		return (i_iXjava) iXservClient.lookup(Keywords.IXSERV);
	}

	/** @return the HTTP connection after the request; body is posted when not null */
	public static HttpURLConnection call(String path, String body) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url + path).openConnection();
		if (body != null) {
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
			OutputStream out = con.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		con.getResponseCode();
		return con;
	}

	public static String content(HttpURLConnection con) throws Exception {
		InputStream in = con.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b = in.read(); b >= 0; b = in.read())
			out.write(b);
		return out.toString("UTF-8").trim();
	}
}
