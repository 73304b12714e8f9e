/*
 * Turns a requests XML document into web service calls while it is being parsed, and writes their
 * results as SAX events to a second ContentHandler. Each request element builds a RequestImpl from
 * its attributes, and map elements add type mappings to it. Argument elements add either their
 * text or, when they carry a class attribute, an object built by a Deserializator that receives
 * every nested event until the argument closes. When a request element ends, Generator executes
 * the request and writes its results inside the results element opened in startDocument.
 */
package de.lanritro.integration.adapter.wsadapter.input;

import de.lanritro.integration.adapter.wsadapter.output.Generator;
import de.lanritro.integration.adapter.wsadapter.request.Request;
import de.lanritro.integration.adapter.wsadapter.request.RequestImpl;
import de.lanritro.integration.util.sax.deserializationfw.Deserializator;
import de.lanritro.integration.util.sax.deserializationfw.DeserializatorFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * SAX handler implementation to process the input file with the 
 * web service requests and generate an XML file with the results 
 * of those calls in the form of an XML file.
 */
public class InputHandler implements ContentHandler {	
	/**
	 * The request being built. It is replaced at each request start and kept afterwards, so map
	 * and argument elements always apply to the last request opened.
	 */
	private Request req;
	private StringBuffer buff;
	/**
	 * True from an argument start to its end; character data outside an argument is dropped.
	 */
	private boolean buffering;
	private Deserializator deser;
	/**
	 * While true, start, character and nested end events go to deser instead of being interpreted
	 * here.
	 */
	private boolean indeserialization;
	private Generator gen;
	private ContentHandler chandler;
	

	/**
	 * Class Constructor.
	 */
	public InputHandler() {
		// chandler stays null here, so setContentHandler must be called before parsing, because
		// startDocument writes to chandler straight away.
		buff = new StringBuffer();
		buffering = false;
		deser = null;
		indeserialization = false;
		gen = null;
	}
	

	/**
	 * Class Constructor.
	 * @param ch  ContentHandler instance.
	 */
	public InputHandler(ContentHandler ch) {
		this();
		gen = new Generator(ch);
		chandler = ch;		
	}

	/**
	 * Sets the ContentHandler instance.
	 * @param ch  ContentHandler instance.
	 */
	public void setContentHandler(ContentHandler ch) {
		// A new Generator is created so that request output goes to the same handler as the
		// enclosing results element.
		gen = new Generator(ch);		
		chandler = ch;		
	}

	public void startDocument() throws SAXException {
		chandler.startDocument();
		chandler.startElement("", "results", "results", new AttributesImpl());
	}

	public void endDocument() throws SAXException {
		chandler.endElement("","results","results");
		chandler.endDocument();
	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		// Forwarding comes first so that elements nested in a complex argument are never taken for
		// request, argument or map elements on their start.
		if(indeserialization) {
			deser.startElement(namespaceURI, localName, qName, atts);
			return;
		}
		if(localName.equalsIgnoreCase(Constants.REQUESTS)) {
		}else if(localName.equalsIgnoreCase(Constants.REQUEST)) {
			// RequestImpl rejects a null wsdl or operationName with NullPointerException, so a
			// request element lacking either attribute stops the parse here.
			req = new RequestImpl(atts.getValue(Constants.ID));
			req.setOperationName(atts.getValue(Constants.OPERATION));
			req.setWSDL(atts.getValue(Constants.WSDL));//TODO Add support for WSDL element
			req.setLogin(atts.getValue(Constants.LOGIN));
			req.setPwd(atts.getValue(Constants.PWD));
			req.setEscapeChar(atts.getValue(Constants.ESCCHAR));
		}else if(localName.equalsIgnoreCase(Constants.ARGUMENT)) {
			buffering=true;
			//TODO Add support for Enumerated types
			//TODO Add support for ENUM attribute
			//TODO Add support for NUM attribute
			//Support for Complex types
			if(atts.getValue(Constants.CLASS)!=null) {
				String className = atts.getValue(Constants.CLASS);
				try {
					deser = DeserializatorFactory.create(className, atts.getValue(Constants.COLLECTION));
					indeserialization = true;
				}catch(Exception ex) {
					throw new SAXException(ex);
				}
			}			
		}else if(localName.equalsIgnoreCase(Constants.MAP)) {
			String ns = atts.getValue(Constants.NS);
			String name = atts.getValue(Constants.NAME);
			String className = atts.getValue(Constants.CLASS);
			String collectionType = atts.getValue(Constants.COLLECTION);
			try {
				// req is null before the first request element, so a map element must come after a
				// request start.
				req.setTypeMapping(ns, name, className, collectionType);
			}catch(ClassNotFoundException clnfex) {
				throw new SAXException(clnfex);
			}
		}
	}

	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if(localName.equalsIgnoreCase(Constants.ARGUMENT)) {
			if(indeserialization) {
				// The deserialized object is added without conversion.
				req.addArgument(deser.getObject());
			}else if(req!=null) {
				// Plain arguments are added as the collected text, even when empty;
				// RequestExecutor converts it to the part type later.
				req.addArgument(buff.toString());
			}
			// Clearing the buffer and both flags keeps the next argument from seeing this one's
			// text or deserializer.
			buff.delete(0,buff.length());
			buffering=false;
			indeserialization=false;
		}else if(localName.equalsIgnoreCase(Constants.REQUEST)) {
			// The call runs synchronously inside the parse, so a failing request ends the whole
			// parse with Generator's SAXException.
			gen.generate(req);
		}		
		// After an argument end the flag is already false, so deser gets the end tags of elements
		// nested in the argument but never the argument's own end tag.
		if(indeserialization) {
			deser.endElement(namespaceURI, localName, qName);
		}
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		if(indeserialization) {
			deser.characters(ch, start, length);
			return;
		}
		// Text may arrive in several chunks, so it is appended rather than replaced.
		if(buffering) buff.append(ch, start, length);		
	}

	public void setDocumentLocator(Locator locator) {
		// NO OP
	}

	public void startPrefixMapping(String prefix, String uri) throws SAXException {
		// NO OP		
	}

	public void endPrefixMapping(String prefix) throws SAXException {
		// NO OP		
	}

	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
		// NO OP				
	}

	public void processingInstruction(String target, String data) throws SAXException {
		// NO OP				
	}

	public void skippedEntity(String name) throws SAXException {
		// NO OP						
	}
}
