package de.lanritro.integration.urlhandlers.xstore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.log4j.Logger;

/**
 * Client class implementing the functionalities of the Xstore URLs using HTTP
 * calls.
 */
public class HttpXstoreClient {

	private static String REPOSITORYSERVLETNAME = "/iXstore";
	private static final String IXSTORE_SERVLET_PATH = "/selectBinary";
	private static Logger logger = Logger.getLogger(HttpXstoreClient.class);

	private static final String protocol = de.lanritro.integration.urlhandlers.xstore.Handler.protocol;

	// Connection manager for all HTTP calls
	private static final MultiThreadedHttpConnectionManager connManager = new MultiThreadedHttpConnectionManager();

	// HTTP Client instantiated with a special connection manager
	// the managers parameters are set above connection manager
	private static final HttpClient httpClient;
	static {
		// These limits apply to every call through the shared httpClient: at most 200 connections
		// to one host and 400 in total.
		HttpConnectionManagerParams params = connManager.getParams();
		// this parameter is used for ONE host
		params.setDefaultMaxConnectionsPerHost(200);
		// this is the TOTAL of all hosts
		params.setMaxTotalConnections(400);

		httpClient = new HttpClient(connManager);
	}

	/**
	 * Returns an IOStream for the given xstore URL.
	 *
	 * @param url
	 * @param params
	 * @return
	 * @throws IOException
	 */
	public static InputStream getDocument(URL url,
			X4RepositoryConnectionParameters.ConnectionParameters params) throws IOException {
		String servletUrl = null;
		GetMethod getMethod = null;

		logger.debug("ExternalForm : '" + url.toExternalForm() + "'");
		// the document
		String document = url.toExternalForm().substring(
				url.toExternalForm().indexOf(protocol) + protocol.length());

		// the hand-brewn URL of the xstore servlet
		servletUrl = params.getUrl() + "/" + params.getInstanceId()
				+ REPOSITORYSERVLETNAME + IXSTORE_SERVLET_PATH + "?collection="
				+ params.getCollection() + "&dataName=" + document;

		logger.debug("url: " + servletUrl);

		try {
			// The body is copied in full before the finally block releases the connection to the
			// shared pool, so the returned stream does not depend on that connection.
			getMethod = new GetMethod(servletUrl);
			// execute the GET without parameters
			int status = httpClient.executeMethod(getMethod);
			if (status < 200 || status >= 300) {
				throw new IOException("Unexpected HTTP status " + status + " for " + servletUrl);
			}
			// get the result received from the document retrieval
			return createInputStream(getMethod.getResponseBodyAsStream());
		} finally {
			if (getMethod != null) {
				try {
					// Release failures are swallowed so they cannot replace the result or an
					// earlier exception.
					getMethod.releaseConnection();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * This method creates an input stream of the given input tream This is
	 * needed to release the connection
	 * 
	 * @param responseBodyAsStream
	 * @return
	 */
	private static InputStream createInputStream(
			InputStream responseBodyAsStream) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Reads in 4096-byte chunks until end of stream, so the whole body is held in memory.
		byte[] buff = new byte[4096];
		int count = 0;

		try {
			while ((count = responseBodyAsStream.read(buff, 0, 4096)) != -1) {
				baos.write(buff, 0, count);
			}
			return new ByteArrayInputStream(baos.toByteArray());
		} finally {
			try {
				// Both closes share one try, so a failure closing the response stream skips
				// baos.close(), which does nothing for a ByteArrayOutputStream anyway.
				responseBodyAsStream.close();
				baos.close();
			} catch (Exception e) {
			}
		}
	}
}
