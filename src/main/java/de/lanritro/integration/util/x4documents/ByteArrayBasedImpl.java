/*
 * Holds a document as raw bytes plus encoding and MIME type labels, and converts on demand: to
 * text by decoding with the stored encoding, to a dom4j Document by parsing, or to SAX events by
 * feeding a parser. Nothing is parsed at construction, so malformed XML only surfaces when a
 * parsing method is called. The encoding defaults to the platform file.encoding mapped through
 * MimeTypeUtils, and the MIME type to application/octet-stream.
 */
package de.lanritro.integration.util.x4documents;

import de.lanritro.integration.util.X4XMLReaderFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * A X4Document implementation based on a byte array.
 **/
public class ByteArrayBasedImpl implements X4Document, Serializable {
	
	private static final long serialVersionUID = -4140866405281671716L;
	private byte[] bytes = new byte[0];
	private String mimeType = "application/octet-stream";
	/**
	 * Field initialisers run before the constructor body, so a null encoding argument leaves this
	 * platform-derived default in place.
	 */
	private String encoding = MimeTypeUtils.getIANAEncodingName(System.getProperty("file.encoding")) ; 
	
	public ByteArrayBasedImpl(byte[] bytes) {
		this(bytes, null, null);
	}
	
	public ByteArrayBasedImpl(byte[] bytes, String encoding, String mimeType) {
		// The array is kept as given, not copied, so later changes by the caller show through.
		this.bytes = bytes;
		if( encoding != null)
			this.encoding = encoding.trim();
		if( mimeType != null )
			this.mimeType = mimeType.trim();
	}

	/* (non-Javadoc)
	 * @see de.lanritro.integration.util.x4documents.X4Document#getAsByteArray()
	 */
	public byte[] getAsByteArray() {
		return bytes;
	}

	/* (non-Javadoc)
	 * @see de.lanritro.integration.util.x4documents.X4Document#getAsByteArray(java.lang.String)
	 */
	public byte[] getAsByteArray(String encoding) throws UnsupportedEncodingException {
		// Decodes with the stored encoding, or UTF-8 if it was set to null, then re-encodes in the
		// requested one; a null argument throws NullPointerException at trim.
		return new String(bytes,this.encoding != null ? this.encoding : "UTF-8").getBytes(encoding.trim());
	}

	/* (non-Javadoc)
	 * @see de.lanritro.integration.util.x4documents.X4Document#getAsInputStream()
	 */
	public InputStream getAsInputStream() {
		return new ByteArrayInputStream(bytes);
	}

	/* (non-Javadoc)
	 * @see de.lanritro.integration.util.x4documents.X4Document#getAsDocument()
	 */
	public Document getAsDocument() throws DocumentException {
		// Parses the bytes directly, so the parser follows the XML declaration rather than the
		// stored encoding.
		SAXReader reader = X4XMLReaderFactory.createSAXReader(); 
		return reader.read(new ByteArrayInputStream(bytes));
	}

	/* (non-Javadoc)
	 * @see de.lanritro.integration.util.x4documents.X4Document#parseWithHandler(org.xml.sax.ContentHandler)
	 */
	public void parseWithHandler(ContentHandler chandler)
			throws SAXException, IOException {
		XMLReader reader = XMLReaderFactory.createXMLReader();
		// Features only affect parses started after they are set, so this must come before parse.
		disableExternalEntities(reader);
		reader.setContentHandler(chandler);
		reader.parse(new InputSource(new ByteArrayInputStream(bytes)));
	}

	private static void disableExternalEntities(XMLReader reader) {
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			// parser does not support these features; parse with its defaults
		}
	}

	public X4Document attach(XMLFilterImpl filter) throws SAXException {
		throw new UnsupportedOperationException("not implemented yet");
	}
	/* (non-Javadoc)
	 * @see de.lanritro.integration.util.x4documents.X4Document#getAsString()
	 */
	public String getAsString() {
		try {
			return new String(bytes, encoding != null ? encoding : "UTF-8" );
		} catch (UnsupportedEncodingException e) {
			// Reached when the stored encoding name is unsupported; decodes with the platform
			// default charset.
			return new String(bytes);
		}
	}

	public Document getAsDocument(String encoding)
			throws DocumentException, UnsupportedEncodingException {
		Document doc = null;
		// Unlike getAsDocument(), this decodes with the stored encoding and parses the text, then
		// only relabels the declaration with the given encoding; the bytes are not re-encoded.
		doc = parseText(new String(bytes, this.encoding != null ? this.encoding : "UTF-8"));
		doc.setXMLEncoding(encoding);
		return doc;
	}

	private static Document parseText(String text) throws DocumentException {
		SAXReader reader = new SAXReader();
		// Every external entity resolves to empty input, so no DTD or external entity is fetched
		// during parsing.
		reader.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		return reader.read(new StringReader(text));
	}

	/**
	 * Decodes the bytes with the document's encoding and re-encodes them with the given one,
	 * using two intermediate buffers.
	 */
	public String getAsString(String encoding) throws UnsupportedEncodingException {
		String temp = new String(bytes, this.encoding != null ? this.encoding : "UTF-8");
		// Characters the target encoding cannot represent are replaced on the way through
		// getBytes, so the returned String can differ from getAsString().
		return new String(temp.getBytes(encoding.trim()),encoding.trim());
	}
	
	public String getEncoding() {
		return encoding;
	}
	
	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}
	
	public void setEncoding(String encoding) {
		// Setting null makes every decoding method fall back to UTF-8.
		this.encoding = encoding;
	}
}
