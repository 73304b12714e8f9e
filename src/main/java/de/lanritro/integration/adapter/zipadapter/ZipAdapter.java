/*
 * Builds a zip file at directory + zipName from an XML input that carries its files as
 * /data/documents/document elements. A filename element names each entry and a content element
 * holds base64 data. A SAX handler follows the current element path on a stack and opens, fills
 * and closes entries as the two elements arrive, in either order. On success the status is set to
 * ok and a document reading "ok" is returned. On failure the status is set to error and a document
 * holding the exception text is returned.
 */
package de.lanritro.integration.adapter.zipadapter;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.engine.X4ModuleStates;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Base64;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class ZipAdapter implements Adapter, Serializable, X4ModuleStates {

	private static final long serialVersionUID = 85192396270394068L;
	private static final Logger logger = Logger.getLogger(ZipAdapter.class);

	private Status status = new Status();
	private static final String MODULE_NAME = "Adapter[ZipAdapter]";

	private Configuration cbean = new Configuration();

	public static void main(final String[] args) {
		new ZipAdapter();
	}

	public Status getStatus() {
		return this.status;
	}

	public X4Document doZip(final X4Document input) {
		String directory = null;
		String zipName = null;
		ZipOutputStream zos = null;
		try {

			directory = this.cbean.getDirectory();
			zipName = this.cbean.getZipName();

			// The two settings are joined with no separator, so the directory must end in one, as
			// in "/tmp/out/" + "a.zip".
			zos = new ZipOutputStream(new FileOutputStream(directory + zipName));
			final XMLReader reader = XMLReaderFactory.createXMLReader();
			// External entities and external DTD loading are switched off before the input is
			// parsed.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			reader.setContentHandler(new MySAXHandler(input, zos));
			reader.parse(new InputSource(input.getAsInputStream()));

			// Closing writes the zip's central directory. Any failure here is rethrown to the
			// outer handler, so the status then becomes error.
			try {
				zos.flush();
				zos.close();
			} catch (final Exception e) {
				throw e;
			}

			this.status.setOk();
		} catch (final Exception e) {
			LogHelper.generalError(e);
			// The partly written stream is closed on a best-effort basis. Errors from closing are
			// ignored so that the original exception's text is what gets returned.
			try {
				zos.close();
				zos = null;
			} catch (final Exception e1) {

			}
			this.status.setError();
			return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
		}

		return X4DocumentFactory.createX4Document("ok", "UTF-8", null);
	}

	/**
	 * Removes every '\n' and then applies the MIME base64 decoder: "QUJD\nREVG" becomes "QUJDREVG"
	 * and then the bytes of "ABCDEF". If decoding throws, the error is logged and null is
	 * returned.
	 */
	private byte[] decode(String data) {
		byte[] output = null;

		try {
			logger.debug(MODULE_NAME + "decoding data");

			final StringBuffer sb = new StringBuffer();
			for (int i = 0; i < data.length(); i++) {
				if (data.charAt(i) != '\n') {
					sb.append(data.charAt(i));
				}
			}

			data = sb.toString();
			output = Base64.getMimeDecoder().decode(data);

			if (output == null) {
				logger.debug(MODULE_NAME + "data not decoded!");
			} else {
				logger.debug(MODULE_NAME + "data decoded.");
			}

		} catch (final Exception e) {
			LogHelper.generalError(e);
			output = null;
		}

		return output;
	}

	/**
	 * stack holds the open element names; isEntry means an entry is open and waiting for content;
	 * data gathers content text not yet written.
	 */
	protected class MySAXHandler extends DefaultHandler {

		private Vector stack = new Vector();
		private ZipOutputStream zos = null;
		private boolean isEntry = false;
		private StringBuffer data = null;

		public MySAXHandler(final X4Document input, final ZipOutputStream zipOutput) {
			this.zos = zipOutput;
		}

		/**
		 * A stack of data, documents, document, filename gives
		 * "/data/documents/document/filename".
		 */
		private String getStackPath() {
			String path = "";

			for (int i = 0; i < this.stack.size(); i++) {
				path += "/" + this.stack.get(i);
			}

			return path;
		}

		@Override
		public void characters(final char[] ch, final int start, final int length) throws SAXException {
			final String path = getStackPath();
			// If the filename comes first, the entry is opened and isEntry is set, and the content
			// is written when its element ends. If the content comes first, it is buffered and
			// written here as soon as the name opens the entry. The name is taken from a single
			// characters call.
			if (path.equals("/data/documents/document/filename")) {
				try {
					if (!this.isEntry) {
						this.zos.putNextEntry(new ZipEntry(new String(ch, start, length)));
					}

					if (this.data != null) {
						this.zos.write(decode(new String(this.data)));
						this.zos.closeEntry();
						this.isEntry = false;
						this.data = null;
					} else {
						this.isEntry = true;
					}
				} catch (final IOException e) {
					throw new SAXException(e);
				}
			} else if (path.equals("/data/documents/document/content")) {
				// A parser may deliver one text node in several characters calls, so the content
				// is accumulated until its element ends.
				if (this.data == null) {
					this.data = new StringBuffer();
				}
				this.data.append(new String(ch, start, length));
			}
		}

		@Override
		public void endElement(final String namespaceURI, final String localName, final String qName) throws SAXException {
			// The element being closed is always the last one pushed, provided the input nests
			// correctly.
			final String elem = (String) this.stack.remove(this.stack.size() - 1);

			try {
				if ("content".equals(elem)) {
					// Content that arrives before its filename has no open entry yet, so it stays
					// in data until the filename's text arrives.
					if (this.isEntry) {
						this.zos.write(decode(new String(this.data)));
						this.zos.closeEntry();
						this.isEntry = false;
						this.data = null;
					}
				}
			} catch (final Exception e) {
				throw new SAXException(e);
			}

		}

		@Override
		public void startElement(final String namespaceURI, final String localName, final String qName, final Attributes atts) throws SAXException {
			// Without namespace processing the local name is empty, so the qualified name is
			// pushed instead.
			this.stack.add("".equals(localName) ? qName : localName);
		}

	}

	@Override
	public void cleanup() throws AdapterException {

	}

	@Override
	public Object getConfigurationBean() {

		return this.cbean;
	}

	@Override
	public void init(final Status status, final long moduleID) throws AdapterException {
		// Until init runs, the Status created with the field is used.
		this.status = status;

	}

	/**
	 * Filled in from outside through the setters; doZip joins the two values by plain
	 * concatenation.
	 */
	public static class Configuration {

		private String directory;

		private String zipName;

		private final static org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(Configuration.class);

		public String getDirectory() {
			return this.directory;
		}

		public String getZipName() {
			return this.zipName;
		}

		public void setDirectory(final String value) {
			this.directory = value;
		}

		public void setZipName(final String value) {
			this.zipName = value;
		}
	}

}
