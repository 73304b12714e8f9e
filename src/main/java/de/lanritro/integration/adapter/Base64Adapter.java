package de.lanritro.integration.adapter;

import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.util.x4documents.MimeTypeUtils;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import org.apache.commons.codec.binary.Base64;

/**
 * Adapter offering a base64 encode and a decode operation. Whether encoding is chunked depends on
 * the bean handed out by getConfigurationBean.
 */
public class Base64Adapter implements de.lanritro.integration.adapter.core.Adapter {
    private Status status;
    private ConfigurationBean confBean;
    private static final org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(Base64Adapter.class);
    private static final de.lanritro.integration.logging.i18n.ResourceBundle bundle =
        de.lanritro.integration.logging.i18n.ResourceBundle.getInstance(
            "de/lanritro/integration/general_bundle");

    /**
     * Does nothing
     * @throws AdapterException never
     */
    public void cleanup() throws AdapterException {
        //do nothing
    }

    /**
     * Returns the Configuration Bean for this adapter
     * @return the instantiated configuration bean
     */
    public Object getConfigurationBean() {
        // Each call replaces confBean with a new instance, so doEncode reads only the settings of
        // the bean returned by the most recent call.
        confBean = new ConfigurationBean();
        return confBean;
    }

    /**
     * Initializes the adapter and sets the status
     * @param status The status for the current object
     * @param actionId The current action;s id
     * @throws AdapterException never
     */
    public void init(Status status, long actionId) throws AdapterException {
        this.status = status;        
    }

    /**
     * Encodes the input document from normal bytes to base64
     * @param input the input data
     * @return The input data encoded in base64. Encoding is always US-ASCII
     */
    public X4Document doEncode(X4Document input) {
    	
        X4Document output = null;
        
        try {
        	/* check if the documents are supplied */ 
            if (input == null) {
                logger.error(bundle.getString("general_no_input"));
				status.setError();
                return null;
            }
            
            byte[] encoded;
            
            // Chunked output ends every 76-character line with CRLF, so 57 input bytes fill one
            // line.
            if (confBean.isChunk()) {
            	encoded = Base64.encodeBase64Chunked(input.getAsByteArray());
            } else {
            	// Unchunked output is a single line of 4*ceil(n/3) characters; for example, 10
            	// bytes become 16 characters.
            	encoded = Base64.encodeBase64(input.getAsByteArray());
            }
            
            /* create a document with the base64 encoded */
			output = X4DocumentFactory.createX4Document(encoded, "US-ASCII", "text/plain");  
									
            return output;
			
        } catch (Exception e) {
			LogHelper.generalError(e);
			status.setError();
		    // On failure the error text becomes the output document, and the error is signalled
		    // through status.
		    return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
		}

    }

    /**
     * Decodes base64 to bytes. The input and output will always be us-ascii
     * @param input The data to decode
     * @return The decoded data in us-ascii
     */
    public X4Document doDecode(X4Document input) {
        
    	X4Document output = null;
    	byte[] decoded = null;
    	
        try {
        	/* check if the documents are supplied */ 
            if (input == null) {
                logger.error(bundle.getString("general_no_input"));
                status.setError();
                return null;
            }
            
            /* if the doc is xml we have the base64 within the root element */
            if (MimeTypeUtils.isXML(input.getMimeType())) {
            	String base64 = input.getAsDocument().getRootElement().getText();
            	// decodeBase64 skips characters outside the alphabet, such as the CRLFs of chunked
            	// output.
            	decoded = Base64.decodeBase64(base64.getBytes("US-ASCII"));
            } else {
            	decoded = Base64.decodeBase64(input.getAsByteArray());
            }
                       			
			// The decoded bytes are labelled US-ASCII text/plain whatever they contain.
			output = X4DocumentFactory.createX4Document(decoded, "US-ASCII", "text/plain");  
									
            return output;
        } catch (Exception e) {
			LogHelper.generalError(e);
			status.setError();
		    return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
		}
    }

	/**
	 * Configuration Class for the base64 adapter
	 */
	public class ConfigurationBean {
		private boolean chunk;

		/**
		 * Getter for property chunk.
		 * @return Value of property chunk.
		 */
		public boolean isChunk() {
			return chunk;
		}
		

		/**
		 * Setter for property chunk.
		 * @param chunk New value of property chunk.
		 */
		public void setChunk(boolean chunk) {
			this.chunk = chunk;
		}
		
	}
    
}
