/*
 * Serves a URL's content from the process-wide GlobalContext, returning the stored document's
 * stream. A URL that is missing, that cannot be parsed as a URI or that has no stored entry yields
 * an empty stream instead of an error.
 */
package de.lanritro.integration.urlhandlers.globalcontext;

import de.lanritro.integration.util.x4documents.X4Document;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.log4j.Logger;

public class ExecutionCtxConnection extends URLConnection {


	private static final Logger logger = Logger.getLogger(ExecutionCtxConnection.class);


	/**
	 * @param url the URL to attach the connection to.
	 */
	protected ExecutionCtxConnection(URL url)
	{
		super(url);
	}

	@Override
	public void connect() throws IOException {
		logger.debug("ExecutionCtxConnection connect");
	}

	@Override
	public InputStream getInputStream() throws IOException {
		X4Document doc = null;
		try {
			String key = url.toURI().getSchemeSpecificPart();
			doc = GlobalContext.get(key);
		} catch (URISyntaxException e) {
		}
		if(doc == null){
			return new ByteArrayInputStream(new byte[0]);
		}
		return doc.getAsInputStream();
	}


}
