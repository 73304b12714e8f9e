/*
 * URL stream handler that opens every URL as an ExecutionCtxConnection, which reads from the
 * calling thread's context map; no network access takes place.
 */
package de.lanritro.integration.urlhandlers.context;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import org.apache.log4j.Logger;

public class Handler extends URLStreamHandler {
	
 private static final Logger logger = Logger.getLogger(Handler.class);

	@Override
	protected URLConnection openConnection(URL url) throws IOException {
		logger.debug("context urlhandler openConnection");
		return new ExecutionCtxConnection(url);
	}

}
