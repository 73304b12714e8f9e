/*
 * Common contract for documents viewable as bytes, a stream, a dom4j Document, a string or a SAX
 * event stream, carrying encoding and MIME type labels. ByteArrayBasedImpl, DomBasedImpl and
 * ObjectBasedImpl differ in how they honour the encoding arguments, and each throws
 * UnsupportedOperationException from attach.
 */
package de.lanritro.integration.util.x4documents;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * A basic interface for any kind of x4 document.
 * An X4Document can be instantiated by using X4DocumentFactory.
 **/
public interface X4Document {
	
	public String getEncoding();

	public String getMimeType();
	
	public byte[] getAsByteArray();

	public byte[] getAsByteArray(String encoding) throws UnsupportedEncodingException;

	public InputStream getAsInputStream();

	public Document getAsDocument() throws DocumentException;

	public Document getAsDocument(String encoding) throws DocumentException, UnsupportedEncodingException;

	public String getAsString();
	
	public String getAsString(String encoding) throws UnsupportedEncodingException;

	public void parseWithHandler(ContentHandler chandler) throws SAXException,
			IOException;

	public X4Document attach(XMLFilterImpl filter) throws SAXException;
	
	public void setMimeType(String mimeType);
	
	public void setEncoding(String encoding);
	
}
