/*
 * Encodes the full input document as non-chunked Base64 and returns it as a text/xml document in
 * UTF-8 with a single <base64> root element, built by sending SAX events to a dom4j
 * SAXContentHandler. init must run before doEncode, because doEncode reports its result through
 * the stored Status object. If building the document fails, the exception text is returned as a
 * plain document instead. The Configuration bean has no properties.
 */
package de.lanritro.integration.adapter;

import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import org.apache.commons.codec.binary.Base64;
import org.dom4j.io.SAXContentHandler;
import org.xml.sax.helpers.AttributesImpl;

public class Base64EncodeAdapter implements de.lanritro.integration.adapter.core.Adapter {
	private Status status;
	private final Configuration configuration = new Configuration();

	/**
	 * Encodes the document with base64.
	 */
	public X4Document doEncode(X4Document doc) {
		byte[] data = doc.getAsByteArray();
		// Non-chunked encoding adds no line breaks, so the whole value is one unbroken text node.
		data = Base64.encodeBase64(data);
		// The handler builds the dom4j tree only from well-nested events, so
		// startDocument/startElement must come before the characters and the matching end events
		// after them.
		SAXContentHandler chandler = new SAXContentHandler();
		try {
			chandler.startDocument();
			chandler.startElement("", "base64", "base64", new AttributesImpl());
			// Base64 output uses only ASCII characters.
			char[] chars = new String(data).toCharArray();
			chandler.characters(chars, 0, chars.length);
			chandler.endElement("", "base64", "base64");
			chandler.endDocument();
			status.setOk();
		    // The document returned is the one the handler assembled from the events above.
		    return X4DocumentFactory.createX4Document(chandler.getDocument(), "UTF-8", "text/xml");
		} catch (Exception e) {
			LogHelper.generalError(e);
			status.setError();
		    return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
		}
	}

	public void init(Status status, long adapterId) throws AdapterException {
		this.status = status;
	}

    public Object getConfigurationBean() {
        return configuration;
    }

	public void cleanup() throws AdapterException {
	}


	/**
	 * class for the adapter configuration
	 */
	public static class Configuration {
	}
}
