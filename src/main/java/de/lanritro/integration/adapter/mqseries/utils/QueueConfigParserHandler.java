/*
 * Turns SAX events from a queue configuration document into nested Hashtables, using a stack of
 * the tables currently open. A QueueConfigs element creates the outer table and hands it to the
 * parser. Each QueueConfig inside it adds a new table under its alias attribute. Any other element
 * with text stores that text under its local name in the table on top of the stack. Text is
 * gathered in one buffer, which is cleared at each element start.
 */
package de.lanritro.integration.adapter.mqseries.utils;

import java.util.Hashtable;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class QueueConfigParserHandler implements ContentHandler {
	private Stack stack = new Stack();
	private QueueConfigParser parser = null;
	private StringBuffer buff = new StringBuffer();
	
	public QueueConfigParserHandler(){
		super();
	}
	
	public QueueConfigParserHandler(QueueConfigParser parser){
		super();
		this.parser = parser;
	}
	
	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#characters(char[], int, int)
	 */
	public void characters(char[] ch, int start, int end)
			throws SAXException {
		// The third argument is a length, and one element's text may arrive in several calls, so
		// each part is appended.
		buff.append(ch, start, end);
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#endDocument()
	 */
	public void endDocument() throws SAXException {
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		Hashtable QueueConfig;
		if( localName.equals("QueueConfigs") ){
			stack.pop();
		}else
		if( localName.equals("QueueConfig") ){
			stack.pop();
		}else if( buff.length()>0 ){
			QueueConfig = (Hashtable)stack.pop();
			QueueConfig.put(localName, buff.toString());
			stack.push(QueueConfig);
		}
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#endPrefixMapping(java.lang.String)
	 */
	public void endPrefixMapping(String prefix) throws SAXException {
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#ignorableWhitespace(char[], int, int)
	 */
	public void ignorableWhitespace(char[] ch, int start, int end)
			throws SAXException {
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#processingInstruction(java.lang.String, java.lang.String)
	 */
	public void processingInstruction(String target, String data)
			throws SAXException {
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#setDocumentLocator(org.xml.sax.Locator)
	 */
	public void setDocumentLocator(Locator locator) {
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#skippedEntity(java.lang.String)
	 */
	public void skippedEntity(String name) throws SAXException {
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#startDocument()
	 */
	public void startDocument() throws SAXException {
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		buff.delete(0, buff.length());
		if( localName.equals("QueueConfigs") ){
			Hashtable QueueConfigs = new Hashtable();
			stack.push(QueueConfigs);
			parser.setQueueConfig(QueueConfigs);
		}
		else
		if( localName.equals("QueueConfig") ){
			String alias = atts.getValue("alias");
			Hashtable QueueConfig=new Hashtable();
			((Hashtable)stack.peek()).put(alias, QueueConfig);
			stack.push(QueueConfig);
		}
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#startPrefixMapping(java.lang.String, java.lang.String)
	 */
	public void startPrefixMapping(String prefix, String uri)
			throws SAXException {
	}

}
