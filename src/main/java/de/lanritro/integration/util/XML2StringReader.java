/*
 * Rebuilds an XML document read from a URL as a string by walking its StAX events and writing each
 * one back as markup. The two static factories are set up once and shared by every call. Entity
 * references are kept as reference events rather than expanded, and any entity the parser resolves
 * reads as empty input. parse writes the XML declaration and then one piece of text per event. For
 * a DTD event it calls appendDTD, which reopens the same URL to copy the DTD text. Two escape
 * helpers re-escape text and attribute values, and getXMLEncoding reads only the prolog of a
 * string.
 */
package de.lanritro.integration.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLResolver;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.DTD;
import javax.xml.stream.events.XMLEvent;

/**
 * Class to transform an xml based stream into its string form
 */
public class XML2StringReader {

	private static XMLInputFactory xmlif = null;
	private static XMLOutputFactory xmlof = null;


	static {
		xmlif = XMLInputFactory.newInstance();
		// Keeping references unreplaced makes the reader report ENTITY_REFERENCE events, which
		// parse writes back as &name; instead of expanded text.
		xmlif.setProperty(XMLInputFactory.IS_REPLACING_ENTITY_REFERENCES, Boolean.FALSE);
		xmlif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		// The resolver returns an empty stream for every lookup, so an entity resolved through it
		// adds no content.
		xmlif.setProperty(XMLInputFactory.RESOLVER, new javax.xml.stream.XMLResolver(){
			public Object resolveEntity(java.lang.String publicID, java.lang.String systemID, java.lang.String baseURI, java.lang.String namespace) throws XMLStreamException {
				return new ByteArrayInputStream(new byte[0]);
			}
		});
		xmlof = XMLOutputFactory.newInstance();
	}


	/**
	 * Creates a new instance of XML2StringReader
	 */
	private XML2StringReader() {
	}

	/**
	 * The URL is opened here and, if a DTD appears, once more in appendDTD. The stream is closed
	 * in the finally block even when parsing throws, and a failure to close it is ignored.
	 */
	public static final String parse(URL url) throws XMLStreamException, IOException {
		InputStream is = url.openStream();
		try {
			// The URL string is passed as the system id so that relative references in the
			// document resolve against it.
			XMLStreamReader xmlr = xmlif.createXMLStreamReader(url.toString(), is);
	
			StringBuffer s = new StringBuffer();
	
			int eventType;
	
			// If the reader reports event type 0 instead of a start event, it is advanced once so
			// that the require check below sees START_DOCUMENT.
			if(xmlr.getEventType() == 0) {
				xmlr.next();
			}
			
					
			xmlr.require(XMLStreamConstants.START_DOCUMENT, null, null);
	
			// The declaration is written only when the reader reports a version. Example: version
			// 1.0 with encoding UTF-8 gives <?xml version="1.0" encoding="UTF-8"?> followed by a
			// newline. standalone is written only as yes.
			String version = xmlr.getVersion();
			if(version != null && version.length()>0) {
				s.append("<?xml version=\"");
				s.append(version);
				s.append('"');
				String encoding = xmlr.getCharacterEncodingScheme();
				if(encoding != null) {
					s.append(" encoding=\"");
					s.append(encoding);
					s.append('"');
				}
				if(xmlr.isStandalone()) {
					s.append(" standalone=\"yes\"");
				}
				s.append('?');
				s.append('>');
				s.append('\n');
			}
	
			// The loop stops when hasNext turns false after END_DOCUMENT, which this switch
			// ignores.
			while(xmlr.hasNext()) {
				eventType = xmlr.next();
				switch(eventType) {
				case XMLStreamConstants.START_ELEMENT:
					s.append('<');
					
					String prefix = xmlr.getPrefix();
					if((prefix != null) && (prefix.length()>0) ){
						s.append(prefix);
						s.append(':');
					}
					s.append(xmlr.getLocalName());
					
					// Namespace declarations are written before attributes. A declaration with no
					// prefix comes out as a bare xmlns="uri".
					for(int i = 0; i < xmlr.getNamespaceCount(); i++) {
						s.append(" xmlns");
						prefix = xmlr.getNamespacePrefix(i);
						if((prefix != null) && (prefix.length()>0)) {
							s.append(':');
							s.append(prefix);
						}
						s.append('=');
						s.append('"');
						String namespaceURI = xmlr.getNamespaceURI(i);
						if(namespaceURI != null) {
							s.append(namespaceURI);
						}
						s.append('"');
					}
	
					int count = xmlr.getAttributeCount();
					if(count > 0) {
						for(int i = 0; i < count; i++) {
							s.append(' ');
							prefix = xmlr.getAttributePrefix(i);
							if((prefix != null) && (prefix.length()>0)) {
								s.append(prefix);
								s.append(':');
							}
							s.append(xmlr.getAttributeLocalName(i));
							s.append('=');
							s.append('"');
							appendEscapedAttrValue(s, xmlr.getAttributeValue(i));
							s.append('"');
						}
					}
					s.append('>');
					break;
				// getText returns unescaped characters, so element text has to be escaped again to
				// stay well-formed.
				case XMLStreamConstants.CHARACTERS:
					appendEscapedXMLText(s, xmlr.getText());
					break;
				case XMLStreamConstants.ATTRIBUTE:
					prefix = xmlr.getAttributePrefix(0);
					if((prefix != null) && (prefix.length()>0)) {
						s.append(prefix);
						s.append(':');
					}
					s.append(xmlr.getAttributeLocalName(0));
					s.append('=');
					s.append('"');
					appendEscapedAttrValue(s, xmlr.getAttributeValue(0));
					s.append('"');
					break;
				case XMLStreamConstants.END_ELEMENT:
					s.append('<');
					s.append('/');
					
					prefix = xmlr.getPrefix();
					if((prefix != null) && (prefix.length()>0) ){
						s.append(prefix);
						s.append(':');
					}
					
					s.append(xmlr.getLocalName());
					s.append('>');
					break; 
				// The DTD is not rebuilt from this reader; appendDTD parses the URL a second time
				// and copies the DTD from there.
				case XMLStreamConstants.DTD:
					appendDTD(s, url);
					break;
				// Ignorable whitespace is dropped, so the output can differ from the source in
				// whitespace.
				case XMLStreamConstants.SPACE:
					break;
				// Comment and CDATA content is written verbatim inside its delimiters, with no
				// escaping.
				case XMLStreamConstants.COMMENT:
					s.append("<!--");
					s.append(xmlr.getText());
					s.append("-->");
					break;
				case XMLStreamConstants.CDATA:
					s.append("<![CDATA[");
					s.append(xmlr.getText());
					s.append("]]>");
					break;
				// These events only occur because entity replacement is turned off in the static
				// block.
				case XMLStreamConstants.ENTITY_REFERENCE:
					s.append('&');
					s.append(xmlr.getLocalName());
					s.append(';');
					break;
				// A space always follows the target, even when the data is empty, for example
				// <?target ?>.
				case XMLStreamConstants.PROCESSING_INSTRUCTION:
					s.append('<');
					s.append('?');
					s.append(xmlr.getPITarget());
					s.append(' ');
					String data = xmlr.getPIData();
					if((data != null) && (data.length()>0)) {
						s.append(data);
					}
					s.append('?');
					s.append('>');
	
					break;
				// The single start event was already consumed by require above, so a second one is
				// rejected.
				case XMLStreamConstants.START_DOCUMENT:
					throw new XMLStreamException("Unexpected document start.");
				case XMLStreamConstants.END_DOCUMENT:
				case XMLStreamConstants.NAMESPACE:
					// Do nothing
				}
			}
			
			// The reader is closed first; the underlying stream is closed separately in the
			// finally block.
			xmlr.close();
			return s.toString();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * Opens the URL again with an event reader and skips events until the first DTD event. That
	 * event is serialized through an event writer into a StringWriter, and the text is appended to
	 * s.
	 */
	private static final void appendDTD(StringBuffer s, URL url) throws XMLStreamException, IOException {
		InputStream is = url.openStream();
		try {
			XMLEventReader xmlr = xmlif.createXMLEventReader(url.toString(), is);
			StringWriter sw = new StringWriter();
			XMLEventWriter xmlw = xmlof.createXMLEventWriter(sw);
			XMLEvent e;
			do {
				e = xmlr.nextEvent();
				if(e instanceof DTD) {
					xmlw.add(e);
					// The loop breaks once the DTD is copied, so the rest of the document is not
					// read here.
					break;
				}
			} while(xmlr.hasNext());
			xmlw.close();
			xmlr.close();
			s.append(sw.toString());
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}


	/**
	 * Escapes <, & and > for element content. Empty text appends nothing, and one-character text
	 * skips the loop. Example: "a<b&c" becomes "a&lt;b&amp;c".
	 */
	private static final void appendEscapedXMLText(StringBuffer s, String text) {
		int len = text.length();
		if(len < 2) {
			if(len == 1) {
				char c =text.charAt(0);
				if(c == '<') {
					s.append("&lt;");	
				} else if(c == '&') {
					s.append("&amp;");	
				} else if(c == '>') {
					s.append("&gt;");	
				} else {
					s.append(text.charAt(0));	
				}
			}
			return;
		}
		// Each pass copies a run of plain characters, then writes the entity for the character
		// that stopped the run. The outer i++ then steps past that character. Example: for "a<b",
		// the run "a" is copied, &lt; is written at i=1, and the next pass copies "b".
		for(int i = 0; i < len; i++) {
			int start = i;
			char c = '\0';
			for(; i < len; i++) {
				c = text.charAt(i);
				if(c == '<' || c == '&' || c == '>') {
					break;
				}	
			}
			int outLen = i - start;
			if(outLen > 0) {
				s.append(text.toCharArray(), start, outLen);
			}
			// check stop
			if(i < len) {
				if(c == '<') {
					s.append("&lt;");	
				} else if(c == '&') {
					s.append("&amp;");	
				} else if(c == '>') {
					s.append("&gt;");	
				}
			}	
		}
	}


	/**
	 * Escapes <, & and the double quote, because the value is written inside double quotes. > is
	 * left as is. Example: a"b becomes a&quot;b.
	 */
	private static final void appendEscapedAttrValue(StringBuffer s, String attr) {
		// Uses the same run-and-stop scan as appendEscapedXMLText, but with the attribute stop
		// set.
		for(int i = 0, len = attr.length(); i < len; i++) {
			int start = i;
			char c = '\0';
			for(; i < len; i++) {
				c = attr.charAt(i);
				if(c == '<' || c == '&' || c == '\"') {
					break;
				}	
			}
			int outLen = i - start;
			if(outLen > 0) {
				s.append(attr.toCharArray(), start, outLen);
			}
			// check stop
			if(i < len) {
				if(c == '<') {
					s.append("&lt;");	
				} else if(c == '&') {
					s.append("&amp;");	
				} else if(c == '\"') {
					s.append("&quot;");	
				}
			}	
		}
	}
	
	/**
	 * Returns the encoding declared in the prolog of document, or "UTF-8" when none is declared or
	 * the reader throws, because the exception is swallowed. Only the start event is read, so
	 * later content is not checked. Example: "<?xml version='1.0' encoding='ISO-8859-1'?><a/>"
	 * gives "ISO-8859-1", and "<a/>" gives "UTF-8".
	 */
	public static final String getXMLEncoding(String document) {
		String encoding = null;
		try {
			XMLStreamReader xmlr = xmlif.createXMLStreamReader(new StringReader(document));
			if(xmlr.getEventType() == 0) {
				xmlr.next();
			}
			xmlr.require(XMLStreamConstants.START_DOCUMENT, null, null);
			encoding = xmlr.getCharacterEncodingScheme();
			xmlr.close();
		} catch(XMLStreamException e) {
        }
		return encoding == null ? "UTF-8" : encoding; 
	}
}
