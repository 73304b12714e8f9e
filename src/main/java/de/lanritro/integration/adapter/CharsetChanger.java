package de.lanritro.integration.adapter;

import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.Serializable;

/**
 * Changes the character set of the input document.
 */
public class CharsetChanger implements de.lanritro.integration.adapter.core.Adapter, Serializable {

    private static final long serialVersionUID = 151392662514958640L;

    private Status status;
	private Configuration configuration = new Configuration();

	/**
	 * Main method of this adapter. The input document charset
	 * is modified as configured.
	 * @param input The input document to transcode
	 * @return the transcoded document
	 */
	public X4Document doTranscode(X4Document input) {
		// Decodes the input bytes with inCharset and re-encodes the text with outCharset. For
		// example, ISO-8859-1 byte E4 becomes the UTF-8 bytes C3 A4.
		String inCharset = null;
		String outCharset = null;

		try {
			//Read the configured charsets
			inCharset = configuration.getInCharset();
			outCharset = configuration.getOutCharset();

			//Convert to String
            byte[] inArray = null;
            if (input != null) inArray = input.getAsByteArray();

			String data = null;
			// Null input, or input without bytes, yields an empty document that still has ok
			// status.
			if (inArray == null) {
				data = "";
			} else if ((inCharset != null) && (inCharset.length() > 0))
				data = new String(inArray, inCharset);
			else
				data = new String(inArray);

			//Convert to Bytes, using the Outcharset
			byte[] result = null;
			// Characters the out charset cannot represent are replaced with that charset's
			// replacement bytes. An unknown charset name throws and leads to the error document.
			if ((outCharset != null) && (outCharset.length() > 0))
				result = data.getBytes(outCharset);
			else
				result = data.getBytes();

			status.setOk();

			// outCharset is passed on as configured, so it may be null or empty when the default
			// charset was used.
			return X4DocumentFactory.createX4Document(result, outCharset, null);			
		} catch (Exception ex) {
			LogHelper.generalError(ex);
			status.setError();
			return X4DocumentFactory.createX4Document(ex.toString(), "UTF-8", null);
		}
	}

	/**
     * Initializes the adapter and sets the status
     * @param status The status for the current object
     * @param adapterId The current adapter's id
     * @throws AdapterException never
     */
	public void init(Status status, long adapterId) throws AdapterException {
		this.status = status;
	}

    public Object getConfigurationBean() {
        return configuration;
    }

    public void cleanup() throws AdapterException {
        //do nothing
    }

	/**
	 * Configuartion class for the adpater
	 */
	public static class Configuration {
		private String inCharset;

		private String outCharset;

		/**
		 * Gets the InCharset.
		 * @return The InCharset Value
		 */
		public String getInCharset() {
			return inCharset;
		}

		/**
		 * Sets the InCharset.
		 * @param inCharset The InCharset Value
		 */
		public void setInCharset(String inCharset) {
			this.inCharset = inCharset;
		}

		/**
		 * Gets the OutCharset.
		 * @return The OutCharset Value
		 */
		public String getOutCharset() {
			return outCharset;
		}

		/**
		 * Sets the OutCharset.
		 * @param outCharset The OutCharset Value
		 */
		public void setOutCharset(String outCharset) {
			this.outCharset = outCharset;
		}
	}

}
