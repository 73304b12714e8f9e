/*
 * Wraps a dom4j Document, built from an existing tree, a string or bytes, and derives the other
 * views from it. The document's own declared encoding wins: a passed encoding is used only when
 * the document has none, with UTF-8 as fallback, and the choice is written back into the document.
 * Byte and stream views serialize the tree in that encoding, while the string and SAX views ignore
 * encoding arguments.
 */
package de.lanritro.integration.util.x4documents;

import de.lanritro.integration.util.X4XMLReaderFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.SAXWriter;
import org.dom4j.io.XMLWriter;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * A X4Document implementation based on a dom4j object.
 **/
public class DomBasedImpl implements X4Document, Serializable {
	private static final long serialVersionUID = 3137215288690722663L;

	private Document doc = null;

	private String encoding;

	private String mimeType;

	public DomBasedImpl(Document doc, String encoding, String mimeType) {
		this.doc = doc;
		setEncodingAndMimeType(doc, encoding, mimeType);
	}

	private void setEncodingAndMimeType(Document doc, String encoding,
			String mimeType) {
		// Maßgeblich für das Encoding ist das Dom Document.

		// Falls das Doc default-Encoding hat, so setze das Encoding.
		if (doc.getXMLEncoding() == null) {
			// Charset.forName throws for an unknown or illegal name, so construction fails; the
			// canonical name is stored, e.g. utf8 becomes UTF-8.
			if (encoding != null) {
				// nur valide Encodings werden akzeptiert.
				Charset ch = Charset.forName(encoding);
				doc.setXMLEncoding(ch.name());
			} else {
				// Fallback
				doc.setXMLEncoding("UTF-8");
			}
		}

		// Read back from the document so the field matches its declaration at construction.
		this.encoding = doc.getXMLEncoding();

		if (mimeType != null) {
			this.mimeType = mimeType;
		} else {
			// Fallback
			this.mimeType = "text/xml";
		}
	}

	public DomBasedImpl(String d, String encoding, String mimeType)
			throws DocumentException {
		doc = parseText(d);
		setEncodingAndMimeType(doc, encoding, mimeType);
	}

	private static Document parseText(String text) throws DocumentException {
		SAXReader reader = new SAXReader();
		reader.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		return reader.read(new StringReader(text));
	}

	protected DomBasedImpl(byte[] bytes, String encoding, String mimeType)
			throws DocumentException {
		// Uses the shared reader factory, unlike the String constructor, whose reader resolves
		// every external entity to empty input.
		SAXReader reader = X4XMLReaderFactory.createSAXReader();
		doc = reader.read(new ByteArrayInputStream(bytes));
		setEncodingAndMimeType(doc, encoding, mimeType);
	}

	public String getEncoding() {
		return encoding;
	}

	public String getMimeType() {
		return mimeType;
	}

	public byte[] getAsByteArray(String encoding)
			throws UnsupportedEncodingException {
		// as doc.asXML(), but the declaration names the encoding of the bytes
		OutputFormat format = new OutputFormat();
		format.setEncoding(encoding);
		StringWriter out = new StringWriter();
		try {
			new XMLWriter(out, format).write(doc);
		} catch (IOException e) {
			throw new X4DocumentException(e);
		}
		// XMLWriter only writes characters and names the encoding in the declaration; getBytes
		// does the real encoding and throws for an unknown name.
		return out.toString().getBytes(encoding);
	}

	public byte[] getAsByteArray() {
		// Dieser Code soll immer ein Ergebnis liefern.
		// Setze UTF-8, falls encoding null ist.
		try {
			// Any failure, such as an unsupported stored encoding, falls back to the platform
			// default charset, so the bytes may not match the declared encoding.
			if (encoding == null)
				return doc.asXML().getBytes("UTF-8");
			else
				return getAsByteArray(encoding);
		} catch (Exception ex) {
			// Fallback: Default-Encoding der Plattform
			return doc.asXML().getBytes();
		}
	}

	public InputStream getAsInputStream() {
		return new ByteArrayInputStream(getAsByteArray());
	}

	public Document getAsDocument() {
		return doc;
	}

	public void parseWithHandler(ContentHandler chandler) throws SAXException,
			IOException {
		SAXWriter writer = new SAXWriter();
		writer.setContentHandler(chandler);
		writer.write(doc);
	}

	public X4Document attach(XMLFilterImpl filter) throws SAXException {
		throw new UnsupportedOperationException("not implemented yet");
	}

	public String getAsString() {
		return doc.asXML();
	}

	public Document getAsDocument(String encoding) throws DocumentException,
			UnsupportedEncodingException {
		// The encoding argument is ignored and the same tree is returned, not a copy.
		return getAsDocument();
	}

	public String getAsString(String encoding)
			throws UnsupportedEncodingException {
		// The argument is ignored; asXML names the document's declared encoding in its
		// declaration.
		return getAsString();
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public void setEncoding(String encoding) {
		// Changes only the field used by getAsByteArray; the document's declaration keeps its old
		// encoding.
		this.encoding = encoding;
	}

}
