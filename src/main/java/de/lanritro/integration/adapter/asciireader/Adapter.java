package de.lanritro.integration.adapter.asciireader;

import de.lanritro.integration.adapter.asciireader.io.MarkableInputStream;
import de.lanritro.integration.adapter.asciireader.model.DocumentInstance;
import de.lanritro.integration.adapter.asciireader.output.Output;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.ProcessContext;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.adapter.util.meta.api.Descriptor;
import de.lanritro.integration.adapter.util.meta.impl.DescriptorFactory;
import de.lanritro.integration.repository.client.XstoreClient;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.StringReader;

import org.apache.log4j.Logger;
import org.dom4j.io.SAXContentHandler;
import org.xml.sax.InputSource;

/**
 * <p>This class is an ASCII to XML adapter.
 * It converts input ASCII stream to XML according to Descriptor.</p>
 * 
 */
public class Adapter implements de.lanritro.integration.adapter.core.Adapter {
    
    /** Adapter-specific configuration bean */
    private ConfigurationBean configBean = new ConfigurationBean();
    
    /** Process Status */
    private Status status;
    
    /**
     * This class is configuration bean for Adapter.
     * It  should contain all Adapter-specific properties.
     * 
     */
    public static class ConfigurationBean {
        
       /** Descriptor ressource */
        private String descriptorFile;
        
        /** Escape character */
         private char escapeChar = '\uffff';
         
         /** Output Class, fully qualified Java class name */
         private String outputClassName = "de.lanritro.integration.adapter.asciireader.output.DefaultOutputImpl";
         
         
         
        /**
         * Returns name of Descriptor ressource
         * @return name of Descriptor ressource
         */
        public String getDescriptorFile() {
            return this.descriptorFile;
        }
        
        /**
         * Sets descriptorFile to given value
         * @param descriptorFile name of descriptor ressource
         */
        public void setDescriptorFile(String descriptorFile) {
            this.descriptorFile = descriptorFile;
        }
        
        /**
         * Returns escape character
         * @return escape character
         */
        public char getEscapeCharacter() {
        	return this.escapeChar;
        }
        
        /**
         * Sets escape character
         * @param escapeCharacter escape character
         */
        public void setEscapeCharacter(String escapeCharacter) {
        	// A null or whitespace-only value leaves the current character, which defaults to
        	// none. Otherwise the first character of the untrimmed string is used.
        	if(escapeCharacter != null && escapeCharacter.trim().length() > 0) {
        		escapeChar = escapeCharacter.toCharArray()[0];
        	} 
        }
        
		/**
		 * Returns the fully qualified Java class name of the output class
		 * 
		 * @return outputClass
		 */
		public String getOutputClass() {
			return outputClassName;
		}

		/**
		 * Sets output class name
		 * 
		 * @param outputClass
		 *            The outputClass to set
		 */
		public void setOutputClass(String outputClass) {
			// A null or blank value keeps the current class name, which is DefaultOutputImpl
			// unless set earlier.
			if (outputClass != null && outputClass.trim().length() > 0) {
				this.outputClassName = outputClass;
			}
		}
    }

    /**
     * Initializes Adapter. 
     * @param status process status
     * @param adapterId execution id
     * @throws AdapterException
     */
    public void init(Status status, long adapterId) 
     throws AdapterException {
    	// Stored for execute, whose error path reports failure through it.
    	this.status = status;
    }
    
    /**
     * Returns a configuration bean
     */
    public Object getConfigurationBean() {
        return this.configBean;
    }

    /**
     * Clean up after process was finished
     * @throws AdapterException
     */
    public void cleanup() throws AdapterException {
    	
    }

	/**
	 * Executes main processing.
	 * 
	 * @param payload an instance of X4Document
	 * @return an instance of X4Document
	 * @throws ASCIIReaderException 
	 */
	public X4Document execute(X4Document payload) throws ASCIIReaderException {

		// Any failure here is caught. It is logged, the status is marked as failed, and an error
		// document is returned instead of an exception, so init must have set status before
		// execute runs.
		try {

			// get descriptor
			Descriptor di = DescriptorFactory.createDescriptor(
					new InputSource(new StringReader(
							new XstoreClient().selectDocument(
									String.valueOf(ProcessContext
											.getEngineContext().getUserId()),
									configBean.getDescriptorFile()))));
			// create sax content handler
			SAXContentHandler docBuilder = new SAXContentHandler();

			// init output class
			Output output = (Output) Class.forName(
					configBean.getOutputClass()).newInstance();
			// The output writes SAX events into docBuilder, and the document returned below is
			// built only from those events, so the handler must be set before reading starts.
			output.setContentHandler(docBuilder);

			// The escape character given to the document root is passed on to every nested
			// instance it creates.
			DocumentInstance actual = new DocumentInstance(di,
					configBean.getEscapeCharacter());
			actual.setOutput(output);
			// Wrapping the payload gives the reading code mark/reset, so input can be re-read
			// after an attempt to match it.
			MarkableInputStream is = new MarkableInputStream(payload
					.getAsInputStream());
			// start processing
			actual.read(null, is);
			// The document is complete only once the read above has consumed the whole structure.
			return X4DocumentFactory.createX4Document(docBuilder.getDocument());

		} catch (Exception ex) {
			Logger logger = Logger.getLogger(Adapter.class);
			logger.error(ex);
			status.setError();
			// On failure the result holds the exception text as UTF-8 rather than parsed data, and
			// only the status tells the two apart.
			return X4DocumentFactory.createX4Document(ex.toString(), "UTF-8", null);
		}
	}

}
