/*
 * An XMLReader whose methods all do nothing. Getters return null, getFeature returns false, and
 * setters keep nothing. Both parse overloads call a private parse with an empty body, so no SAX
 * events reach any handler, and the constructor ignores the request container and handler it is
 * given.
 */
package de.lanritro.integration.adapter.wsadapter.output;

import de.lanritro.integration.adapter.wsadapter.request.RequestContainer;

import java.io.IOException;

import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

/**
 * XMLReader placeholder for the output generation; all methods are no-ops.
 */
public class OutputGenerator implements XMLReader {

	/**
	 * Neither argument is stored.
	 */
	public OutputGenerator(RequestContainer requests, ContentHandler chandler) {
		//TODO Build this class
	}

	/**
	 * Reports every feature as off, whatever the name, and never throws.
	 */
	public boolean getFeature(String name) throws SAXNotRecognizedException, SAXNotSupportedException {
		return false;
	}

	public void setFeature(String name, boolean value) throws SAXNotRecognizedException, SAXNotSupportedException {
	}

	public Object getProperty(String name) throws SAXNotRecognizedException, SAXNotSupportedException {
		return null;
	}

	public void setProperty(String name, Object value) throws SAXNotRecognizedException, SAXNotSupportedException {
	}

	public void setEntityResolver(EntityResolver resolver) {
		
	}

	public EntityResolver getEntityResolver() {
		return null;
	}

	public void setDTDHandler(DTDHandler handler) {
	}

	public DTDHandler getDTDHandler() {
		return null;
	}

	public void setContentHandler(ContentHandler handler) {
	}

	public ContentHandler getContentHandler() {
		return null;
	}

	public void setErrorHandler(ErrorHandler handler) {
	}

	public ErrorHandler getErrorHandler() {
		return null;
	}

	/**
	 * The input source is ignored, as is the system id in the other overload.
	 */
	public void parse(InputSource input) throws IOException, SAXException {
		parse();
	}

	public void parse(String systemId) throws IOException, SAXException {
		parse();
	}
	
	private void parse() throws SAXException {
		// not implemented yet
	}

}
