/*
 * Serves xstore URL content by delegating to URLXstoreClient with the connection parameters stored
 * for the current thread.
 */
package de.lanritro.integration.urlhandlers.xstore;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class XStoreURLConnection extends URLConnection {

	public XStoreURLConnection(URL url) {
		super(url);
	}

	/**
	 * get an url inputstream
	 * 
	 */
	public InputStream getInputStream() throws IOException {
		// setURLParameters must have run on this same thread first.
		return new InputStreamWrapper(URLXstoreClient.getDocument(this.getURL(),X4RepositoryConnectionParameters.getConnectionParameters()));
	}

	/**
	 * Does nothing, because all retrieval happens in getInputStream.
	 */
	@Override
	public void connect() throws IOException {
	}

}
