/* Stand-in for gnu.xml.pipeline.EventFilter of GNU JAXP, which no Maven registry serves: a small working replacement holding only the members the project calls. */
package gnu.xml.pipeline;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * A pipeline stage that passes every SAX content event on to its content handler; subclasses
 * override the events they change. Built on a next stage, it sends to that stage's handler.
 */
public class EventFilter implements EventConsumer, ContentHandler {

	/**
	 * Only content events pass: unlike GNU JAXP's EventFilter, this stub implements no DTDHandler,
	 * LexicalHandler or DeclHandler.
	 */
	private EventConsumer next;
	private ContentHandler docHandler;

	public EventFilter() {
	}

	/**
	 * GNU JAXP's constructor also takes the next stage's DTD, lexical and declaration handlers;
	 * this stub takes only its content handler.
	 */
	public EventFilter(EventConsumer next) {
		this.next = next;
		docHandler = next.getContentHandler();
	}

	public EventConsumer getNext() {
		return next;
	}

	public void setContentHandler(ContentHandler handler) {
		docHandler = handler;
	}

	/**
	 * This filter itself, once it has a handler to pass the events on to; else null.
	 */
	public ContentHandler getContentHandler() {
		return docHandler == null ? null : this;
	}

	public void setDocumentLocator(Locator locator) {
		if (docHandler != null)
			docHandler.setDocumentLocator(locator);
	}

	public void startDocument() throws SAXException {
		if (docHandler != null)
			docHandler.startDocument();
	}

	public void endDocument() throws SAXException {
		if (docHandler != null)
			docHandler.endDocument();
	}

	public void startPrefixMapping(String prefix, String uri) throws SAXException {
		if (docHandler != null)
			docHandler.startPrefixMapping(prefix, uri);
	}

	public void endPrefixMapping(String prefix) throws SAXException {
		if (docHandler != null)
			docHandler.endPrefixMapping(prefix);
	}

	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		if (docHandler != null)
			docHandler.startElement(uri, localName, qName, atts);
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (docHandler != null)
			docHandler.endElement(uri, localName, qName);
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		if (docHandler != null)
			docHandler.characters(ch, start, length);
	}

	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
		if (docHandler != null)
			docHandler.ignorableWhitespace(ch, start, length);
	}

	public void processingInstruction(String target, String data) throws SAXException {
		if (docHandler != null)
			docHandler.processingInstruction(target, data);
	}

	public void skippedEntity(String name) throws SAXException {
		if (docHandler != null)
			docHandler.skippedEntity(name);
	}
}
