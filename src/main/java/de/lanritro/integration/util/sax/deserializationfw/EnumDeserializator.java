/*
 * Turns the text of an XML element into the value of a static field of a named class, as a SAX
 * content handler. characters collects the text, and endElement looks up a declared field with
 * that exact name, reads it and clears the buffer. getObject then hands back the stored value.
 * Every other callback does nothing.
 */
package de.lanritro.integration.util.sax.deserializationfw;

import de.lanritro.integration.logging.LogHelper;

import java.lang.reflect.Field;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class EnumDeserializator implements Deserializator {
	private StringBuffer buff = new StringBuffer();
	private String className = null;
	/**
	 * Last resolved field value; stays null until a lookup succeeds.
	 */
	private Object enumObj;
	public EnumDeserializator(String className){
		this.className = className;
		// A null class name is rejected here, so every later Class.forName call gets a non-null
		// name.
		if(className == null)
			throw new NullPointerException("className is null");
	}
	
	/**
	 * 
	 * @see de.lanritro.integration.util.sax.deserializationfw.Deserializator#getObject()
	 */
	public Object getObject() {
		// An empty buffer means endElement already resolved and cleared it, or no text came yet;
		// the cached value, possibly null, is returned.
		if(buff.length() == 0)
			return enumObj;
		// Text is buffered but the element has not ended. The field is resolved here without
		// throwing; on failure the error is logged and the previous value is returned.
		try {
			Class cl = Class.forName(className);
			Field f = cl.getDeclaredField(buff.toString());
			enumObj = f.get(cl);
		} catch (NoSuchFieldException e) {
			LogHelper.generalError(e);
		} catch (ClassNotFoundException e) {
			LogHelper.generalError(e);
		} catch (IllegalAccessException e) {
			LogHelper.generalError(e);
		}
		return enumObj;
	}

	/**
	 * 
	 * @see org.xml.sax.ContentHandler#endDocument()
	 */
	public void endDocument() throws SAXException {
	}

	/**
	 * 
	 * @see org.xml.sax.ContentHandler#startDocument()
	 */
	public void startDocument() throws SAXException {
	}

	/**
	 * 
	 * @see org.xml.sax.ContentHandler#characters(char[], int, int)
	 */
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// SAX may split one text node over several calls, so chunks are appended: "RE" then "D"
		// become the field name "RED".
		buff.append(ch, start, length);
	}

	/**
	 * 
	 * @see org.xml.sax.ContentHandler#ignorableWhitespace(char[], int, int)
	 */
	public void ignorableWhitespace(char[] ch, int start, int length)
			throws SAXException {
	}

	/**
	 * 
	 * @see org.xml.sax.ContentHandler#endPrefixMapping(java.lang.String)
	 */
	public void endPrefixMapping(String prefix) throws SAXException {
	}

	/**
	 * 
	 * @see org.xml.sax.ContentHandler#skippedEntity(java.lang.String)
	 */
	public void skippedEntity(String name) throws SAXException {
	}

	/**
	 * 
	 * @see org.xml.sax.ContentHandler#setDocumentLocator(org.xml.sax.Locator)
	 */
	public void setDocumentLocator(Locator locator) {
	}

	/**
	 * 
	 * @see org.xml.sax.ContentHandler#processingInstruction(java.lang.String, java.lang.String)
	 */
	public void processingInstruction(String target, String data)
			throws SAXException {
	}

	/**
	 * 
	 * @see org.xml.sax.ContentHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		try {
			// Passing null as the target reads the field statically. Surrounding whitespace is not
			// trimmed, so the text must match the field name exactly.
			enumObj = Class.forName(className).getDeclaredField(buff.toString()).get(null);
		} catch (NoSuchFieldException e) {
			// Each lookup failure is logged and then wrapped in a SAXException, which ends the
			// parse. The buffer is then not cleared.
			LogHelper.generalError(e);
			//wenn man keine spezifischere Exception weiterreichen will
			throw new SAXException(e);
		} catch (ClassNotFoundException e) {
			LogHelper.generalError(e);
			throw new SAXException(e);
		} catch (IllegalAccessException e) {
			LogHelper.generalError(e);
			throw new SAXException(e);
		}
		//Hilfspuffer clearen
		buff.delete(0, buff.length());
	}

	/**
	 * 
	 * @see org.xml.sax.ContentHandler#startPrefixMapping(java.lang.String, java.lang.String)
	 */
	public void startPrefixMapping(String prefix, String uri)
			throws SAXException {
	}

	/**
	 * 
	 * @see org.xml.sax.ContentHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	public void startElement(String nsuri, String localName, String qName, Attributes atts)
			throws SAXException {
	}

}
