/*
 * Acts as a SAX handler that finds the first element named content with no namespace, builds a
 * decoding stream for it from the adapter parameters plus that element's attributes, and writes
 * the element's character data through that stream into the target stream. Calls run startElement,
 * then characters any number of times, then endElement, which closes the decoding stream. Text
 * outside that element is ignored, and a content element that starts after the first one has ended
 * is not decoded again.
 */
package de.lanritro.integration.adapter.encodeadapter;

import de.lanritro.integration.adapter.encodeadapter.streamfactories.EncodeAdapterException;
import de.lanritro.integration.adapter.encodeadapter.streamfactories.OutputStreamBuilder;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * This handler decodes the content of the content tag and sends the
 * decoded content to the underlying stream.
 * 
 */
public class DecodeHandler implements ContentHandler {

	private static final String CONTENT_TAG = "content";
	/**
	 * Target stream; it receives the bytes that come out of decoderos.
	 */
	private OutputStream out;
	
	/**
	 * Created when the content element starts; null until then.
	 */
	private OutputStream decoderos;
	/**
	 * True only between the start and end tag of the decoded element, and gates characters.
	 */
	private boolean decode;
	/**
	 * Set at the content end tag so later content elements start no new decoder.
	 */
	private boolean executed = false;
	private Hashtable adapterParams = null;
	
	public DecodeHandler(OutputStream os, Hashtable params) {
		out = os;
		adapterParams = params;
	}
	
	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#setDocumentLocator(org.xml.sax.Locator)
	 */
	public void setDocumentLocator(Locator locator) {	
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#startPrefixMapping(java.lang.String, java.lang.String)
	 */
	public void startPrefixMapping(String prefix, String uri) throws SAXException {
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#endPrefixMapping(java.lang.String)
	 */
	public void endPrefixMapping(String prefix) throws SAXException {
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#ignorableWhitespace(char[], int, int)
	 */
	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#processingInstruction(java.lang.String, java.lang.String)
	 */
	public void processingInstruction(String target, String data) throws SAXException {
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
	 * @see org.xml.sax.ContentHandler#endDocument()
	 */
	public void endDocument() throws SAXException {
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		if (!executed && isContent(namespaceURI, localName)) {
			decode = true;
			
			// A fresh copy keeps attributes out of the shared adapter parameters; putAll runs
			// first, so an attribute replaces a parameter of the same name, e.g. adapter
			// OutEncoding=hex with attribute OutEncoding=base64 leaves base64 in the map.
			Map params = new Hashtable();
			params.putAll(adapterParams);
			for (int i = 0; i < atts.getLength(); i++) {
				String key = atts.getLocalName(i);
				String value = atts.getValue(i);
				params.put(key, value);
			}
			try {
				decoderos = OutputStreamBuilder.build(params, out);
			} catch (EncodeAdapterException eaex) {
				// A builder failure becomes a SAXException, which stops the parse.
				throw new SAXException(eaex);
			}
		}
	}

	private boolean isContent(String namespaceURI, String localname) {
		// An empty or blank namespace URI counts as none, so a namespaced content element is not
		// matched.
		if (namespaceURI == null || namespaceURI.trim().equals("")) {
			if (CONTENT_TAG.equals(localname)) {
				return true;
			}
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if (isContent(namespaceURI, localName)) {
			decode = false;
			executed = true;
			try {
				// Closing lets the decoding stream write its remaining output into out.
				decoderos.close();
			} catch(IOException ioex) {
				throw new SAXException(ioex);
			}
		}
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#characters(char[], int, int)
	 */
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (decode && decoderos != null) {
			// SAX may split text over several calls; each slice from start to start+length is
			// copied, turned into bytes with the platform default charset and written at once, so
			// the decoder receives the text in document order.
			char[] tmp = new char[length];
			System.arraycopy(ch, start, tmp, 0, length);
			byte[] input = new String(tmp).getBytes();
			try {
				decoderos.write(input);
			} catch(IOException ioex) {
				throw new SAXException(ioex);
			}
		}
	}
}
