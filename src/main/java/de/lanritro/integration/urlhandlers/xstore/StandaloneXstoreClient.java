/*
 * Reads a document by calling an in-process XstoreClient directly, taking only the collection from
 * the connection parameters and the name after the xstore prefix.
 */
package de.lanritro.integration.urlhandlers.xstore;

import de.lanritro.integration.repository.client.XstoreClient;
import de.lanritro.integration.repository.client.api.Xstore;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.log4j.Logger;

/**
 * Class implementing the Xstore functionality with direct class access (no HTTP
 * and no RMI).
 */
public class StandaloneXstoreClient {
	private static Logger logger = Logger
			.getLogger(StandaloneXstoreClient.class);
	/**
	 * One client instance is created at class load and shared by every call and thread.
	 */
	private static Xstore ixstore = new XstoreClient();

	public static InputStream getDocument(URL url,
			X4RepositoryConnectionParameters.ConnectionParameters connParams) throws IOException {

		try {
			logger.debug("Direct Xstore class access in xstoreURL handler!");

			// the document
			String document = url.toExternalForm().substring(
					url.toExternalForm().indexOf(de.lanritro.integration.urlhandlers.xstore.Handler.protocol)
							+ de.lanritro.integration.urlhandlers.xstore.Handler.protocol.length());

			// The name is passed exactly as it appears in the URL, without URL decoding.
			return ixstore.selectBinary(connParams.getCollection(), document);
		} catch (Exception exc) {
			// Any failure, including a null parameter object, becomes an IOException that carries
			// only the original message, not the cause.
			throw new IOException(exc.getMessage());
		}
	}

}
