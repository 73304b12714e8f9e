/*
 * Emits the read data as SAX events to an attached ContentHandler: the whole document is wrapped
 * in a Data element, each record in an element named after the record, and each column value in an
 * element named after the column. Callers set a content handler, call start, then nested
 * startRecord, flushColumn and endRecord calls, and finally close; every SAXException is rethrown
 * as ASCIIReaderException.
 */
package de.lanritro.integration.adapter.asciireader.output;

import de.lanritro.integration.adapter.asciireader.ASCIIReaderException;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class DefaultOutputImpl implements Output {
	private ContentHandler chandler;
	
	private static final String DATA = "Data";
	
	protected ContentHandler getContentHandler () {
		return chandler;
	}
	
	public void setContentHandler (ContentHandler chandler) {
		this.chandler = chandler;
		if (this.chandler == null) {
			throw new NullPointerException("the attached contenthandler is null.");
		}
	}
	
	
	public void start () throws ASCIIReaderException {
		try {
			chandler.startDocument();
			chandler.startElement("", DefaultOutputImpl.DATA, "Data", new AttributesImpl());
		} catch (SAXException e) {
			throw new ASCIIReaderException(e);
		}
		
	}
	
	public void close () throws ASCIIReaderException {
		try {
			chandler.endElement("", DefaultOutputImpl.DATA, "Data");
			chandler.endDocument();
		} catch (SAXException e) {
			throw new ASCIIReaderException(e);
		}
	}
	
	public void startRecord (String recordName) throws ASCIIReaderException {
		try {
			// Elements use an empty namespace URI, the given name as both local and qualified
			// name, and no attributes.
			chandler.startElement("", recordName, recordName, new AttributesImpl());
		} catch (SAXException e) {
			throw new ASCIIReaderException(e);
		}
	}
	
	public void endRecord (String recordName) throws ASCIIReaderException {
		try {
			chandler.endElement("", recordName, recordName);
		} catch (SAXException e) {
			throw new ASCIIReaderException(e);
		}
	}
	
	public void flushColumn (String columnName, char[] ch) throws ASCIIReaderException {
		
		try {
			chandler.startElement("", columnName, columnName, new AttributesImpl() );
			// The whole array goes out as one characters event, so ch must not be null because its
			// length is read.
			chandler.characters(ch, 0, ch.length);
			chandler.endElement("", columnName, columnName);
		} catch (SAXException e) {
			throw new ASCIIReaderException(e);
		}
		
	} 
	

}
