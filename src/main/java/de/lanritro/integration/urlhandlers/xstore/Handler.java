/*
 * Opens xstore URLs as XStoreURLConnection objects; the prefix constant lets the document clients
 * cut the document name out of a URL.
 */
package de.lanritro.integration.urlhandlers.xstore;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class Handler extends URLStreamHandler  {
	
	static final String protocol = "xstore://";
	
	protected URLConnection openConnection(URL u) throws IOException {
		return new XStoreURLConnection(u);
	}
	
}
