package de.lanritro.integration.adapter.docadapter;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.util.Base64;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * <p>Title: DocAdapter</p>
 * <p>Description: An adapter that base64-decodes data and writes the data as file system files according to their filename</p>
 */
public class DocAdapter implements Adapter {
	private static final Logger logger = Logger.getLogger(DocAdapter.class);    
	
	private Status status = new Status();
	private Configuration cbean = new Configuration();
	
	/**
	 * Default Constructor
	 */
	public DocAdapter(){
		// Replaced by the caller's Status in init.
		status = new Status();
	}

    /**
	 * Returns input document.
	 * If no document is given, a RuntimeException is thrown.
	 *
	 * @param input source document
	 * @return document for further processing
	 */
	private X4Document getInputDocument(X4Document input) {
		X4Document doc = input;	
		if(doc == null){
			throw new RuntimeException("Missing input document");
		}
		return doc;
	}

    /**
     * Decodes every /data/documents/document entry and writes its content
     * into the configured directory under its filename.
     * @param input source document
     * @return null on success, otherwise an error document
     */
	public X4Document doDecode(X4Document input) {
		String directory = null;
		try {
			Document doc = getInputDocument(input).getAsDocument();
			directory = cbean.getDirectory(); 
			// Appends a separator when none is present. A null directory fails here and is
			// reported as an error document.
			if (!directory.endsWith("/") && !directory.endsWith("\\")) {
				directory = directory + File.separator;
			}
			// Documents are written in order. If one fails, those already written stay on disk and
			// the rest are skipped.
			List docList = doc.selectNodes("/data/documents/document");
			Iterator itr = docList.iterator();
			while (itr.hasNext()) {
				Element docEle = (Element) itr.next();
				// A missing filename or content child makes selectSingleNode return null, so
				// getText throws. If write throws, fos is left open.
				FileOutputStream fos = new FileOutputStream(resolveInDirectory(directory, docEle.selectSingleNode("./filename").getText()));
				fos.write(decode(docEle.selectSingleNode("./content").getText()));
				fos.close();
			}
		} catch (Exception e) {
			LogHelper.generalError(e);
			status.setError();
            return X4DocumentFactory.createX4Document(e.toString(),"UTF-8",null);
		}
		// no display for this ADAPTER
		return null;
	}

	/**
	 * Resolves the filename against the directory and makes sure the
	 * resulting file lies within that directory.
	 * @param directory target directory, ending with a separator
	 * @param filename name of the file
	 * @return the file to write
	 * @throws IOException if the file lies outside the directory
	 */
	private static File resolveInDirectory(String directory, String filename) throws IOException {
		// Canonical paths resolve ".." segments and links before the prefix check.
		File base = new File(directory).getCanonicalFile();
		File target = new File(directory + filename).getCanonicalFile();
		String basePath = base.getPath();
		// Adding the trailing separator stops a sibling such as "/data/out2/x" from passing as
		// being inside "/data/out".
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		if (!target.getPath().startsWith(basePath)) {
			throw new IOException("Filename not within target directory: " + filename);
		}
		return target;
	}

	/**
	 *
	 * @param data Base64 encoded data
	 * @return byte[]
	 */
	private byte[] decode(String data) {
		byte[] output = (byte[])null;
		try {
			logger.debug("Adapter[DocAdapter]decoding data");
			StringBuffer sb = new StringBuffer();
			// Only '\n' is removed, so '\r' characters reach the Base64 decoder.
			for (int i = 0; i < data.length(); i++) {
				if (data.charAt(i) != '\n') {
					sb.append(data.charAt(i));
				}
			}
			output = Base64.decode(sb.toString());
			// When decoding yields null or throws, the raw UTF-8 bytes of the text are written
			// instead.
			if (output == null) {
				logger.debug("Adapter[DocAdapter]data not decoded, returning input!");
				output = data.getBytes("UTF-8");
			}
			else {
				logger.debug("Adapter[DocAdapter]data decoded.");
			}
		} catch (Exception e) {
			logger.debug("Adapter[DocAdapter]data not decoded, returning input!");
			try {
				output = data.getBytes("UTF-8");
			} catch (UnsupportedEncodingException ex) {
				output = data.getBytes();
			}
		}
		return output;
	}

	/**
	 * Frees resources, e.g. closes ports.
	 * @throws AdapterException
	 */
	public void cleanup() throws AdapterException {
		// Nothing to free here.
	}

	/**
	 * Returns the status object.
	 *
	 * @return
	 */
	public Status getStatus() {
		return status;
	}

	/**
	 * Method returns the Configuration object.
	 * @return
	 */
	public Object getConfigurationBean() {
		return cbean;
	}

	/**
	 * Initializes the DocAdapter.
	 * @param status
	 * @param actionId
	 * @throws AdapterException
	 */
	public void init(Status status, long actionId) throws AdapterException {
		this.status = status;
	}

	public static class Configuration {
		private String file = "C:/iXcon/iXconDB/docAdapterInput.xml";
		private String directory = "C:/iXcon/iXconDB/";
		private String input;
		private static final Logger logger = Logger.getLogger(Configuration.class);
		public String getFile() {
			return file;
		}
		public void setFile(String file) {
			this.file = file;
		}
		public String getDirectory() {
			return directory;
		}
		public void setDirectory(String directory) {
			this.directory = directory;
		}
		public String getInput() {
			return input;
		}
		public void setInput(String input) {
			this.input = input;
		}
	}
}
