/*
 * Re-serializes a parsed XML input in the configured target encoding and returns it as a text/xml
 * document labelled with that encoding. execute records success or failure on the Status handed to
 * init, so init must run before execute. On any failure the result is a UTF-8 document holding the
 * exception text instead of XML.
 */
package de.lanritro.integration.adapter.encodingconversion;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class DocumentEncodingAdapter implements Adapter {
	Logger logger = Logger.getLogger(DocumentEncodingAdapter.class);
	private Status status;

	public static class Configuration {
		private String targetEncoding;

		public void setTargetEncoding(String targetEncoding) {
			this.targetEncoding = targetEncoding;
		}

		public String getTargetEncoding() {
			return targetEncoding;
		}
	}

	private Configuration configuration = new Configuration();

	public X4Document execute(X4Document input) {
		String resultString = null;

		try {
			// A null or unsupported targetEncoding makes the serialization or the String decoding
			// throw, and the catch below turns that into the error document.
			resultString = changeEncoding(input.getAsDocument(),
					configuration.targetEncoding);
			status.setOk();
			return X4DocumentFactory.createX4Document(resultString,
					configuration.targetEncoding, "text/xml");
		} catch (Exception ioex) {
			logger.error(ioex);
			status.setError();
			return X4DocumentFactory.createX4Document(ioex.toString(), "UTF-8", null);
		}
	}

	public String changeEncoding(Document doc, String outputEncoding)
			throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		OutputFormat format = new OutputFormat();
		format.setEncoding(outputEncoding);
		format.setIndent(true);
		XMLWriter wr = new XMLWriter(format);
		wr.setOutputStream(out);
		wr.write(doc);
		wr.close();

		// The bytes are decoded with the same charset they were written in, so the String keeps
		// the characters while the XML declaration written by XMLWriter names outputEncoding.
		return new String(out.toByteArray(), outputEncoding);
	}

	public void init(Status status, long adapterId) throws AdapterException {
		this.status = status;

	}
	public Object getConfigurationBean() {
		return configuration;
	}

	public void cleanup() throws AdapterException {
	}

}
