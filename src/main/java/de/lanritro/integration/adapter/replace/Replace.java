/*
 * An adapter that applies one configured regular-expression replacement to a whole document. init
 * stores the Status that doReplace later marks ok or error, so init must run before doReplace. The
 * search and replacement strings come from the Configuration bean that getConfigurationBean
 * exposes.
 */
package de.lanritro.integration.adapter.replace;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

public class Replace implements Adapter{
	private Status status;
	private final Configuration configuration = new Configuration();
		
	/* (non-Javadoc)
	 * @see de.lanritro.integration.adapter.core.Adapter#init(de.lanritro.integration.adapter.core.Status, long)
	 */
	public void init(Status status, long id) throws AdapterException {
		this.status = status;
	}
	
	public Object getConfigurationBean() {
		return configuration;
	}
	
	/* (non-Javadoc)
	 * @see de.lanritro.integration.adapter.core.Adapter#cleanup()
	 */
	public void cleanup() throws AdapterException {
	}
	
	public X4Document doReplace(X4Document inputDocument) {
		try {		
			// Status is set to ok before the replacement runs; a failure below overwrites it with
			// error.
			status.setOk();			
			// replaceAll treats the search string as a regex and $ in the replacement as a group
			// reference: searching a(b) with replacement [$1] turns "xab" into "x[b]". A null
			// search or replacement string throws and lands in the error branch. Encoding and MIME
			// type are carried over from the input.
			return X4DocumentFactory.createX4Document(inputDocument.getAsString().replaceAll(this.configuration.getSearchString(), this.configuration.getReplaceString()), inputDocument.getEncoding(), inputDocument.getMimeType());
		} catch (Exception e) {
			LogHelper.generalError(e);
			status.setError();
			// On failure the exception text becomes the output document, so callers must check
			// status to tell an error apart from content.
			return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
		}
	}

	public static class Configuration {
		private String searchString;
		private String replaceString;

		public String getSearchString() {
			return searchString;
		}
		public void setSearchString(String searchString) {
			this.searchString = searchString;
		}
		public String getReplaceString() {
			return replaceString;
		}
		public void setReplaceString(String replaceString) {
			this.replaceString = replaceString;
		}
	}
}
