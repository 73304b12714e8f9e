/*
 * Collects named parameter values and turns them into the input handed to a workflow. Each
 * addParameter overload stores its value in one map, boxing primitives, so a repeated key replaces
 * the earlier value. getInput either wraps a lone byte array directly as an X4Document or streams
 * all entries as SAX events into a dom4j Document with a parameters root and one child element per
 * key.
 */
package de.lanritro.integration.util.ws.helper;

import de.lanritro.integration.util.TagValidator;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.dom4j.Document;
import org.dom4j.io.SAXContentHandler;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class InputDocumentBuilder {
	/**
	 * A HashMap, so the child elements come out in no fixed order.
	 */
	private Map store = new HashMap();

	public InputDocumentBuilder() {

	}

	public void addParameter(String key, String value) {
		store.put(key, value);
	}

	public void addParameter(String key, int value) {
		store.put(key, new Integer(value));
	}

	public void addParameter(String key, byte value) {
		store.put(key, new Byte(value));
	}

	public void addParameter(String key, short value) {
		store.put(key, new Short(value));
	}

	public void addParameter(String key, char value) {
		store.put(key, new Character(value));
	}

	public void addParameter(String key, long value) {
		store.put(key, new Long(value));
	}

	public void addParameter(String key, double value) {
		store.put(key, new Double(value));
	}

	public void addParameter(String key, float value) {
		store.put(key, new Float(value));
	}

	public void addParameter(String key, byte[] value) {
		store.put(key, value);
	}

	public void addParameter(String key, boolean value) {
		store.put(key, new Boolean(value));
	}

	
	private Document getAsDocument() throws SAXException {
		SAXContentHandler chandler = new SAXContentHandler();
		chandler.startDocument();
		chandler.startElement("", "parameters", "parameters",
				new AttributesImpl());
		for (Iterator it = store.keySet().iterator(); it.hasNext();) {
			String key = (String) it.next();
			Object value = store.get(key);
			// Each key is turned into an element name by TagValidator before it is written.
			String parameterName = TagValidator.getValidTag(key);
			flushObjectToContentHandler(parameterName, value, chandler);
		}
		chandler.endElement("", "parameters", "parameters");
		chandler.endDocument();
		return chandler.getDocument();

	}

	private static void flushObjectToContentHandler(String parameterName, Object val, ContentHandler chandler ) throws SAXException {
		boolean is64Encoded = false;
		String stringifiedValue; 
		// A null value gives an empty element, a byte array becomes Base64 text marked with
		// encoded="base64", and anything else is written via toString.
		if (val == null) {
			stringifiedValue = "";
		} else if (val instanceof byte[]) {
			stringifiedValue = new String(Base64
					.encodeBase64((byte[]) val));
			is64Encoded = true;
		} else {
			stringifiedValue = val.toString();
		}

		AttributesImpl atts = new AttributesImpl();
		if (is64Encoded) {
			atts.addAttribute("", "encoded", "encoded", "", "base64");
		}
		chandler.startElement("", parameterName, parameterName, atts);
		char[] ch = stringifiedValue.toCharArray();
		chandler.characters(ch, 0, ch.length);
		chandler.endElement("", parameterName, parameterName);

	}
	
	public Object getInput() {
		try {
			// With exactly one entry that is a byte array, those bytes are taken as a complete
			// document instead of being wrapped in parameters; any other single value breaks out
			// and falls through to getAsDocument.
			if( store.size() == 1 ) {
				for( Iterator it = store.values().iterator(); it.hasNext();) {
					Object obj = it.next();
					if( obj instanceof byte[]  ) 
						return X4DocumentFactory.createX4Document((byte[])obj,null,null);
					else
						break;
				}
			}
			return getAsDocument();
		} catch (Exception ex) {
			// Checked failures are rethrown unchecked, keeping only the exception class and
			// message.
			throw new RuntimeException(ex.getClass() + "["+ ex.getMessage() + "]");
		}
	}

}
