package de.lanritro.integration.adapter.filextractor;

import de.lanritro.integration.adapter.ASCIIGDV;
import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * This adapter decodes base64coded files. The directory is configurable. The input document should have the following xml structure:
 * <pre>
 * &lt;?xml version="1.0" encoding="UTF-8"?>
 * &lt;data>
 * 	&lt;documents>
 * 		&lt;document>
 * 			&lt;filename>Test.zip&lt;/filename>
 * 			&lt;content>[base64 encoded data]&lt;/content>
 * 		&lt;/document>
 * 	&lt;/documents>
 * &lt;/data>
 * </pre>
 */
public class FileExtractor implements Adapter, Serializable{
	private static final long serialVersionUID = -1609528755478752572L;

	private static final Logger logger = Logger.getLogger(ASCIIGDV.class);

	private Configuration configuration = new Configuration();

	private Status status = new Status();

	public FileExtractor(Integer moduleNumber) {

	}

	public FileExtractor() {

	}

	/**
	 * Writes each document's decoded content to a file below the configured directory and returns
	 * null on success. On any failure it marks the status as error and returns the exception text
	 * instead. Files written before the failure stay on disk.
	 */
	public X4Document doExtract(X4Document input) {
		String directory = null;
		try {
			X4Document inputDocument = input;
			directory = configuration.getDirectory();
			Document doc = inputDocument.getAsDocument().getDocument();
			// Input without matching document elements writes nothing and still returns null.
			List docList = doc.selectNodes("/data/documents/document");
			Iterator itr = docList.iterator();
			while (itr.hasNext()) {
				Element docEle = (Element) itr.next();
				FileOutputStream fos = new FileOutputStream(resolveTarget(
						directory,
						docEle.selectSingleNode("./filename")
								.getText()));
				// The Base64 text is turned into bytes using the encoding declared by the input
				// XML.
				fos.write(decode(docEle.selectSingleNode("./content").getText(), doc.getXMLEncoding()));
				fos.close();
			}
			return null;
		} catch (Exception e) {
			LogHelper.generalError(e);
			status.setError();
			return X4DocumentFactory.createX4Document(e.toString(), "UTF-8",
					null);
		}
	}

	/**
	 * resolves the target file for the given file name below the configured directory.
	 * 
	 * @param directory configured directory prefix
	 * @param filename file name from the input document
	 * @return target file
	 */
	private static File resolveTarget(String directory, String filename) throws IOException {
		// Appending "x" and taking the parent gives the directory that holds the prefix, whether
		// or not the configured value ends in a separator: "/out/" and "/out/pre_" both give
		// "/out".
		File base = new File(directory + "x").getCanonicalFile().getParentFile();
		File target = new File(directory + filename).getCanonicalFile();
		String basePath = base.getPath();
		// Without the trailing separator, "/outer/a" would pass the prefix test for base "/out".
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		// Canonical paths resolve "..", so a file name like "../a.zip" ends up outside the base
		// and is rejected.
		if (!target.getPath().startsWith(basePath)) {
			throw new IOException("File name outside target directory: " + filename);
		}
		return target;
	}

	/**
	 * decodes base64 data from string.
	 * 
	 * @param data
	 * @param encoding character encoding of the data, UTF-8 if null
	 * @return decoded bytes
	 */
	private byte[] decode(String data, String encoding) throws IOException {
		logger.debug("Adapter[FileExtractor]decoding data");
		byte[] output = Base64.decodeBase64(encoding != null ? data.getBytes(encoding) : data.getBytes("UTF-8"));
		if (output == null) {
			logger.debug("Adapter[FileExtractor]data not decoded!");
		} else {
			logger.debug("Adapter[FileExtractor]data decoded.");
		}
		return output;
	}

	public static class Configuration {
		private String directory;

		private static final Logger logger = Logger.getLogger(Configuration.class);

		public String getDirectory() {
			return directory;
		}

		public void setDirectory(String directory) {
			this.directory = directory;
		}

	}

	@Override
	public void init(Status status, long adapterId) throws AdapterException {
		this.status = status;
		
	}

	@Override
	public Object getConfigurationBean() {
		return configuration;
	}

	@Override
	public void cleanup() throws AdapterException {
		
	}
}
