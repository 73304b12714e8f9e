/*
 * Fetches the bytes behind a configured URL and returns them as a document. The host sets the URL
 * through the bean from getConfigurationBean, calls init to hand over the status, then calls
 * doRead. A failure comes back as a document holding the error text, not as an exception.
 */
package de.lanritro.integration.adapter.urlReader;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.net.URL;

public class URLReader implements Adapter {

	public static class Configuration {

		private String url;

		public void setUrl(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}
	}

	private Status status;

	private final Configuration configuration = new Configuration();

	@Override
	public void init(Status status, long serviceID) throws AdapterException {
		this.status = status;
	}

	@Override
	public Object getConfigurationBean() {
		return configuration;
	}

	@Override
	public void cleanup() throws AdapterException {
	}

	/**
	 * The incoming document is not read. init must have run first, since the catch path uses
	 * status.
	 */
	public X4Document doRead(X4Document readInputStream) {
		try {
			URL url = new URL(configuration.getUrl());
			return X4DocumentFactory.createX4Document(url.openStream(),
					null, "application/octet-stream");
		} catch (Exception e) {
			status.setError();
			LogHelper.generalError(e);
			return X4DocumentFactory.createX4Document(e.toString(),
					"UTF-8", null);
		}
	}

}
