/*
 * Turns an XML document into an object without being told its type. The whole input is parsed once
 * into a SaxBuffer, and the buffered events are replayed to ClassDetect to find the first class
 * attribute in document order. The events are then replayed again, through RootElementFilter, into
 * the deserializator that DeserializatorFactory creates for that class, and the result is whatever
 * that deserializator's getObject returns.
 */
package de.lanritro.integration.util.sax.deserializationfw;

import de.lanritro.integration.util.sax.ContentHandlerDecoratorBase;
import de.lanritro.integration.util.sax.SaxBuffer;

import java.io.IOException;
import java.util.Stack;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Komponente, die ein Objekt dynamisch aus XML deserialisiert.
 * 
 * 
 */
public class DeserializatorFacade {
  private static class ClassDetect extends DefaultHandler {
    private static final Logger logger = Logger.getLogger(ClassDetect.class);
    private String className;

    /*
     * (non-Javadoc)
     * @see org.xml.sax.ContentHandler#startElement(java.lang.String,
     * java.lang.String, java.lang.String, org.xml.sax.Attributes)
     */
    @Override
    public void startElement (String nsURI, String localName, String qName, Attributes atts) throws SAXException {
      // Ein Class-Attribut reicht aus
      if (atts.getValue("class") != null) {
        className = atts.getValue("class");
        logger.debug(className);
        // Throwing stops the replay at the first match; the exception passes out of toSAX and is
        // discarded by the caller, leaving className set.
        throw new RuntimeException("stop");
      }
    }

    /**
     * @return ClassName
     */
    public String getClassName () {
      return className;
    }
  }

  // Entfernt das Top-Level Element.
  private static class RootElementFilter extends ContentHandlerDecoratorBase {
    /**
     * Only the stack's size is used, as the count of currently open elements.
     */
    private Stack stack = new Stack();

    /**
     * @param chandler ContentHandler
     */
    public RootElementFilter (ContentHandler chandler) {
      super(chandler);
    }

    /**
     * @see org.xml.sax.ContentHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void endElement (String uri, String localName, String qName) throws SAXException {
      // Popping before the check hides the root's end tag, just as pushing after the check hides
      // its start tag; text directly under the root is still passed on.
      stack.pop();
      if (stack.size() != 0) {
        getContentHandler().endElement(uri, localName, qName);
      }
    }

    /**
     * @see org.xml.sax.ContentHandler#startElement(String,String,String,org.xml.sax.Attributes)
     */
    @Override
    public void startElement (String uri, String localName, String qName, Attributes atts) throws SAXException {
      if (stack.size() != 0) {
        getContentHandler().startElement(uri, localName, qName, atts);
      }
      stack.push(new Object());
    }
  }

  /**
   * Deserialisiert die InputSource in ein Objekt.
   * 
   * @param source InputSource
   * @return Object
   * @throws ClassNotFoundException
   * @throws InstantiationException
   * @throws IOException
   * @throws SAXException
   * @throws IllegalAccessException
   */
  public static Object deserialize(InputSource source) throws IOException,
			SAXException, ClassNotFoundException, InstantiationException,
			IllegalAccessException {

		XMLReader reader = XMLReaderFactory.createXMLReader();
		// keine externen Entities aufloesen
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SaxBuffer sxBuffer = new SaxBuffer();
		reader.setContentHandler(sxBuffer);
		// The input is read only once; both later passes work from the buffer, so a stream-based
		// InputSource needs no rewinding.
		reader.parse(source);
		String className = null;

		ClassDetect classDetect = new ClassDetect();
		try {
			// Every exception from this pass is ignored, not only the stop signal; an input
			// without any class attribute is reported below instead.
			sxBuffer.toSAX(classDetect);
		} catch (Exception e) {
			// ClassDetect bricht nach dem ersten Class-Attribut ab
		}
		className = classDetect.getClassName();
		if (className == null) {
			throw new NullPointerException("Unable to identify the class");
		}
		Deserializator deser = DeserializatorFactory.create(className,null);
		// Example: a root bean with class x.Y holding an element Name with text a is detected as
		// x.Y, and with the root dropped the deserializator sees Name at its level 1.
		sxBuffer.toSAX(new RootElementFilter(deser));
		return deser.getObject();
	}
}
