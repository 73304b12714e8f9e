/*
 * Cache miss loader that reads a repository binary for a String key, parses it with one shared SAX
 * reader through a GraphicsElementFilter into a dom4j tree, and returns that tree's root element.
 */
package de.lanritro.integration.engine.cache;

import de.lanritro.integration.cache.api.MissHandlerBase;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.repository.client.XstoreClient;
import de.lanritro.integration.repository.client.api.Xstore;
import de.lanritro.integration.util.sax.GraphicsElementFilter;

import org.dom4j.io.SAXContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class MissHandler extends MissHandlerBase
{


  final private static Xstore ixstore = new XstoreClient();
  private static XMLReader reader;


  /**
   * If reader creation fails the error is only logged and reader stays null, so each loadObject
   * then fails with a wrapped exception.
   */
  static
  {
    try
    {
      reader = XMLReaderFactory.createXMLReader();
      reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    }
    catch (SAXException e)
    {
      LogHelper.generalError(e);
    }
  }


  /**
   * The key must be a String; every failure, including a ClassCastException, is rethrown as a
   * RuntimeException that keeps the cause.
   */
  final public synchronized Object loadObject(Object key)
  {
    try
    {
      SAXContentHandler dom4jBuilder = new SAXContentHandler();

      // The content handler is set again on every call because the reader is shared and a fresh
      // dom4j builder is needed per document.
      reader.setContentHandler(new GraphicsElementFilter(dom4jBuilder));
      reader.parse(new InputSource(ixstore.selectBinary("", (String)key)));
      return dom4jBuilder.getDocument().getRootElement();
    }
    catch (Exception e)
    {
      throw new RuntimeException(e.getMessage(), e);
    }
  }
}
