/*
 * Holds an object and a SerializationCommand, and produces every view by running the serialization
 * again on each call: into a TextConsumer for bytes or text, into a dom4j SAXContentHandler for a
 * Document, or into a caller's handler. Nothing is cached. Encoding and MIME type are plain labels
 * that default to null and play no part in any conversion.
 */
package de.lanritro.integration.util.x4documents;

import gnu.xml.pipeline.TextConsumer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXContentHandler;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * A X4Document implementation based on an object.
 **/
public class ObjectBasedImpl implements X4Document {
	private String encoding;
	private SerializationCommand cmd;
	private Object obj;
	private String mimeType;
	
	public ObjectBasedImpl(Object obj, SerializationCommand cmd) {
		this(obj, cmd, null, null);
	}
	
	public ObjectBasedImpl(Object obj, SerializationCommand cmd, String encoding, String mimeType) {
		this.cmd = cmd;
		this.obj = obj;
		this.encoding = encoding;
		this.mimeType = mimeType;
	}
	
	public String getEncoding() {
		return encoding;
	}

	public String getMimeType() {
		return mimeType;
	}

	public byte[] getAsByteArray() throws X4DocumentException  {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			TextConsumer consumer = new TextConsumer(out);
			// TextConsumer turns the SAX events from the command into XML text written to out.
			cmd.serialize(obj, consumer);
			out.close();
		} catch (IOException ioex) {
			ioex.printStackTrace();
			throw new X4DocumentException(ioex);
		} 
		return out.toByteArray();
	}

	public byte[] getAsByteArray(String encoding) throws UnsupportedEncodingException, X4DocumentException  {
		// The requested encoding is ignored; the bytes come out in whatever encoding TextConsumer
		// writes.
		return getAsByteArray();
	}

	public InputStream getAsInputStream() throws X4DocumentException {
			return new ByteArrayInputStream(getAsByteArray());
	}

	public Document getAsDocument() throws DocumentException,
			X4DocumentException {
		// SAXContentHandler builds a dom4j tree from the events the command emits.
		SAXContentHandler domBuilder = new SAXContentHandler();
		cmd.serialize(obj, domBuilder);
		return domBuilder.getDocument();
	}

	public Document getAsDocument(String encoding)
			throws UnsupportedEncodingException, DocumentException,
			X4DocumentException {
		return getAsDocument();
	}

	public String getAsString() throws X4DocumentException {
		StringWriter out = new StringWriter();
		try {
			TextConsumer consumer = new TextConsumer(out);
			cmd.serialize(obj, consumer);
			out.close();
		} catch (IOException ioex) {
			ioex.printStackTrace();
			throw new X4DocumentException(ioex);
		} 
		return out.toString();
	}

	public String getAsString(String encoding) throws  X4DocumentException, UnsupportedEncodingException {
		return getAsString();
	}

	public void parseWithHandler(ContentHandler chandler) throws SAXException,
			IOException, X4DocumentException  {
		// Streams the object's events straight into the handler without building text or a tree.
		cmd.serialize(obj, chandler);
	}

	public X4Document attach(XMLFilterImpl filter) throws SAXException  {
		throw new UnsupportedOperationException("not implemented yet.");
	}	
	
	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}
	
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}


}
