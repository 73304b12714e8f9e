/*
 * Adapts a dom4j document to an Enumeration of message Elements, chosen once in the constructor.
 */
package de.lanritro.integration.adapter.jms;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Enumerates the message entries of the input document sent with headers_from_XML (format see
 * InputFormatInterpreter): the root element itself when it is a message, else the message
 * elements below the root.
 */
public class InputDocEnumeration implements Enumeration {

	private Iterator it;

	public InputDocEnumeration(Document doc) {
		Element root = doc.getRootElement();
		// elements("message") takes only direct children of the root; a root with none gives an
		// empty enumeration.
		List messages = root.getName().equals("message") ? Collections.singletonList(root) : root.elements("message");
		it = messages.iterator();
	}

	public boolean hasMoreElements() {
		return it.hasNext();
	}

	public Object nextElement() {
		return it.next();
	}
}
