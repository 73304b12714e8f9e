package de.lanritro.integration.adapter.properties;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 *
 * PropertiesReader reads properties from a file into the PropertiesContainer
 * and returns the content of the container as XML.
 */
public class PropertiesReader implements Adapter {

	/**
	 * serial version uid for this class
	 */
	private static final long serialVersionUID = -679693297906922155L;

	/**
	 * Logger for the PropertiesReader.
	 */
	private static final Logger logger = Logger.getLogger(PropertiesReader.class);

	/**
	 * Status instance for the transport result.
	 */	
	private Status status;

	/**
	 * Carries the configuration settings.
	 */
	private final Configuration configuration = new Configuration();    

	/**
	 * The configuration bean.
	 * 
	 * @return A JavaBean with the configuration data.
	 */
	public Object getConfigurationBean() {
		return configuration;
	}

	/**
	 * Initialize the adapter.
	 * 
	 * @param status An instance of class Status.
	 * @param actionId Id of the action.
	 * @throws AdapterException Standard exception.
	 */
	public void init(Status status, long actionId) throws AdapterException {
		this.status = status;
	}

	/**
	 * Cleanup. 
	 * 
	 * @throws AdapterException Standard exception.
	 */
	public void cleanup() throws AdapterException {
	}

	/**
	 * Read the properties from a file and store the properties in the container.
	 * 
	 * @param input X4Document currently not used 
	 * 
	 * @return null, or an error document if reading the file fails
	 */
	public X4Document doReadFromFile (X4Document input) {

		// A missing path or a directory sets timeoutExceed instead of error, and nothing is
		// stored.
		File file = new File(configuration.getFile());

		if (file.exists() && file.isFile()){

			String fileKey = configuration.getFileKey();

			// first read the file
			StringBuffer baos = new StringBuffer();  

			// this is the buffer where the data read is stored
			char[] buffer = new char[1024]; 

			try {					
				// open the file
				FileReader file_stream = new FileReader(file);

				// this is the counter for the data read
				int c = 0;

				try {
					// read the next chunk of data from the input stream    
					while ((c = file_stream.read(buffer, 0, 1024)) != -1) {
						// append the chunk to the existing buffer 
						baos.append(buffer, 0, c);
					}

					file_stream.close();   
					file_stream = null;

					// get the regex for filtering properties
					String filter = configuration.getFilterRegex();

					// Properties are separated by line breaks. Tokenize on linebreak
					StringTokenizer row_tokenizer = new StringTokenizer(new String(baos.toString()), "\n");
					while (row_tokenizer.hasMoreTokens()){
						String propertiesRow = row_tokenizer.nextToken();

						// skip comments and rows without assignment
						if ((!propertiesRow.trim().startsWith("#")) && (propertiesRow.indexOf("=") != -1)){

							// extract the id and store the value in the container
							String id = propertiesRow.substring(0, propertiesRow.indexOf("=")).trim();

							logger.debug("Found match: " + id + " " + filter + ": " + Pattern.matches(filter, id));
							// An empty filter accepts every id; otherwise the whole id must match,
							// e.g. "db\..*" accepts "db.url" but not "mydb.url".
							if (filter.length() == 0 || (filter.length() > 0 && Pattern.matches(filter, id))){
								String value = propertiesRow.substring(propertiesRow.indexOf("=") + 1, propertiesRow.length()).replace('\r', ' ').trim();

								// Keys are prefixed with the file key and a dot; an existing key
								// is overwritten and earlier entries are never removed.
								PropertiesContainer.addProperty(fileKey + "." + id , value);
							}
						}
					}        	       				
				}
				catch (IOException e) {
					logger.error(e);
					status.setError();
					return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
				}

			} catch (FileNotFoundException e) {
				logger.error(e); 
				// A file vanishing between the check and the open is treated like a missing file.
				status.setTimeoutExceed();
				return null;
			}

			status.setOk();
		}
		else{
			status.setTimeoutExceed();
		}
		return null;
	}

	/**
	 * Return the properties of the container as XML.
	 * 
	 * @param input X4Document currently not used 
	 * 
	 * @return X4Document with the properties of the container
	 */
	public X4Document doReadFromMap (X4Document input) {
		// Builds the snapshot once, for the check, the content and its encoding.
		org.dom4j.Document xml = PropertiesContainer.getAsXML();
		if (xml == null){
			status.setError();
			return X4DocumentFactory.createX4Document("Properties could not be converted to XML", "UTF-8", null);
		}
		return X4DocumentFactory.createX4Document(xml, xml.getXMLEncoding(), "text/xml");
	}

	/**
	 * 
	 * The JavaBean holding the configuration data.
	 * 
	 */
	public static class Configuration {

		private String file;

		private String filterRegex;

		private String fileKey;

		public String getFile() {
			return file;
		}

		public void setFile(String file) {
			this.file = file;
		}			

		public String getFilterRegex() {
			// An unset filter reads as empty, which accepts all properties.
			if (filterRegex == null){
				return "";
			}
			else{
				return filterRegex;
			}
		}

		public void setFilterRegex(String filterRegex) {
			this.filterRegex = filterRegex;
		}	

		public String getFileKey() {
			return fileKey;
		}

		public void setFileKey(String fileKey) {
			this.fileKey = fileKey;
		}	
	}
}
