/*
 * Forwards all SAX events to the wrapped handler except startDocument and endDocument, which it
 * swallows. This lets the events of one parsed input go into a handler that is already inside
 * another document, so they arrive as a fragment without opening or closing a second document. The
 * filter keeps no state of its own, so one instance can be reused for several inputs as long as
 * the wrapped handler allows it.
 */
package de.lanritro.integration.util.sax;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * removes startDocument and endDocument events.
 *
 */
public class StartEndDocumentFilter implements ContentHandler {
  /**
   * Receiving handler; it is assigned only in the constructor and is never null afterwards.
   */
  private ContentHandler chandler;

  /**
   * @param decorated ContentHandler
   */
  public StartEndDocumentFilter(ContentHandler decorated){
    // Failing here stops a null target from surfacing later as an error on the first forwarded
    // event.
    if (decorated == null) throw new NullPointerException("decorated is null");
    chandler = decorated;
  }

  /* (non-Javadoc)
   * @see org.xml.sax.ContentHandler#endDocument()
   */
  public void endDocument() throws SAXException {
    // nothing do avoid fragments.
  }

  /* (non-Javadoc)
   * @see org.xml.sax.ContentHandler#startDocument()
   */
  public void startDocument() throws SAXException {
    // nothing do avoid fragments.
  }
  
  // ---- do the rest

  /* (non-Javadoc)
   * @see org.xml.sax.ContentHandler#characters(char[], int, int)
   */
  public void characters(char[] ch, int start, int length) throws SAXException {
    // Everything from here on is forwarded unchanged, including elements, so the wrapped handler
    // must accept events that arrive outside their own startDocument and endDocument pair.
    chandler.characters(ch,start,length);    
  }

  /* (non-Javadoc)
   * @see org.xml.sax.ContentHandler#ignorableWhitespace(char[], int, int)
   */
  public void ignorableWhitespace(char[] ch,int start, int length) throws SAXException {
    chandler.ignorableWhitespace(ch,start,length);
  }

  /* (non-Javadoc)
   * @see org.xml.sax.ContentHandler#endPrefixMapping(java.lang.String)
   */
  public void endPrefixMapping(String prefix) throws SAXException {
    chandler.endPrefixMapping(prefix);
  }

  /* (non-Javadoc)
   * @see org.xml.sax.ContentHandler#skippedEntity(java.lang.String)
   */
  public void skippedEntity(String name) throws SAXException {
    chandler.skippedEntity(name);
  }

  /* (non-Javadoc)
   * @see org.xml.sax.ContentHandler#setDocumentLocator(org.xml.sax.Locator)
   */
  public void setDocumentLocator(Locator locator) {
    // The locator still reaches the wrapped handler, so the positions it reports refer to the
    // inner input and not to the surrounding document.
    chandler.setDocumentLocator(locator);
  }

  /* (non-Javadoc)
   * @see org.xml.sax.ContentHandler#processingInstruction(java.lang.String, java.lang.String)
   */
  public void processingInstruction(String target, String data) throws SAXException {
    chandler.processingInstruction(target,data);
  }

  /* (non-Javadoc)
   * @see org.xml.sax.ContentHandler#startPrefixMapping(java.lang.String, java.lang.String)
   */
  public void startPrefixMapping(String prefix, String uri) throws SAXException {
    chandler.startPrefixMapping(prefix,uri);  
  }

  /* (non-Javadoc)
   * @see org.xml.sax.ContentHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
   */
  public void endElement(String uri, String localName, String qName) throws SAXException {
    chandler.endElement(uri,localName,qName);    
  }

  /* (non-Javadoc)
   * @see org.xml.sax.ContentHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
   */
  public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
    chandler.startElement(uri,localName,qName,atts);
  }
}
