/*
 * Drops every element whose local name is Graphics, together with everything nested inside it, and
 * forwards all other events to the wrapped handler. A single depth counter, shared by the methods,
 * records how many Graphics elements are currently open, and events pass only while it is zero.
 * startDocument and endDocument always pass through, so the output is still a complete document.
 */
package de.lanritro.integration.util.sax;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * removes Elements used to select parts of a component layout within a process.
 *
 */
public class GraphicsElementFilter implements ContentHandler {

  private static final String GFX = "Graphics";

  private final ContentHandler h;
  /**
   * Number of Graphics elements currently open; nested ones count separately, so a Graphics inside
   * a Graphics keeps the filter closed until the outer one ends.
   */
  private int gfx = 0;

  /**
   * @param decorated ContentHandler
   */
  public GraphicsElementFilter (ContentHandler decorated) {
    if (decorated == null) {
      throw new NullPointerException("ContentHandler is null");
    }
    this.h = decorated;
  }

  /**
   * @return returns the base-contend hadler.
   */
  protected ContentHandler getContentHandler () {
    return h;
  }

  /* (non-Javadoc)
   * @see org.xml.sax.ContentHandler#startElement(java.lang.String, java.lang.String, java.lang.String,
   * org.xml.sax.Attributes)
   */
  public void startElement (String uri, String localName, String qName, Attributes atts) throws SAXException {
    // Counting before the check hides the Graphics start tag itself. Example: for an element a
    // holding a Graphics element with child b, followed by an element c, only the events of a and
    // c are forwarded, because the counter is 1 from the Graphics start through its end.
    if (localName.equals(GFX)) {
      gfx++;
    }
    if (gfx == 0) {
      h.startElement(uri, localName, qName, atts);
    }
  }

  /* (non-Javadoc)
   * @see org.xml.sax.ContentHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
   */
  public void endElement (String uri, String localName, String qName) throws SAXException {
    // Checking before decrementing hides the matching Graphics end tag and mirrors the order in
    // startElement; changing either order would forward an unbalanced start or end tag.
    if (gfx == 0) {
      h.endElement(uri, localName, qName);
    }
    if (localName.equals(GFX)) {
      gfx--;
    }
  }

  /* (non-Javadoc)
   * @see org.xml.sax.ContentHandler#characters(char[], int, int)
   */
  public void characters (char[] ch, int start, int length) throws SAXException {
    if (gfx == 0) {
      h.characters(ch, start, length);
    }
  }

  /* (non-Javadoc)
   * @see org.xml.sax.ContentHandler#startDocument()
   */
  public void startDocument () throws SAXException {
    h.startDocument();
  }

  /* (non-Javadoc)
   * @see org.xml.sax.ContentHandler#endDocument()
   */
  public void endDocument () throws SAXException {
    h.endDocument();
  }

  /* (non-Javadoc)
   * @see org.xml.sax.ContentHandler#ignorableWhitespace(char[], int, int)
   */
  public void ignorableWhitespace (char[] ch, int start, int length) throws SAXException {
    if (gfx == 0) {
      h.ignorableWhitespace(ch, start, length);
    }
  }

  /* (non-Javadoc)
   * @see org.xml.sax.ContentHandler#processingInstruction(java.lang.String, java.lang.String)
   */
  public void processingInstruction (String target, String data) throws SAXException {
    if (gfx == 0) {
      h.processingInstruction(target, data);
    }
  }

  /* (non-Javadoc)
   * @see org.xml.sax.ContentHandler#skippedEntity(java.lang.String)
   */
  public void skippedEntity (String name) throws SAXException {
    if (gfx == 0) {
      h.skippedEntity(name);
    }
  }

  /* (non-Javadoc)
   * @see org.xml.sax.ContentHandler#setDocumentLocator(org.xml.sax.Locator)
   */
  public void setDocumentLocator (Locator locator) {
    // SAX delivers the locator before startDocument, while the counter is still zero, so under
    // that ordering the locator is forwarded.
    if (gfx == 0) {
      h.setDocumentLocator(locator);
    }
  }

  /* (non-Javadoc)
   * @see org.xml.sax.ContentHandler#startPrefixMapping(java.lang.String, java.lang.String)
   */
  public void startPrefixMapping (String prefix, String uri) throws SAXException {
    if (gfx == 0) {
      h.startPrefixMapping(prefix, uri);
    }
  }

  /* (non-Javadoc)
   * @see org.xml.sax.ContentHandler#endPrefixMapping(java.lang.String)
   */
  public void endPrefixMapping (String prefix) throws SAXException {
    if (gfx == 0) {
      h.endPrefixMapping(prefix);
    }
  }
}
