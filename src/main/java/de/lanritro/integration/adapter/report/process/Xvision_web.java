/*
 * Converts an XSL-FO character stream to HTML by applying the fo2html.xsl stylesheet from the
 * classpath, parsing the input with a SAX reader whose external entity handling is switched off.
 * The type and params arguments are not read. The HTML is collected as characters and then encoded
 * as UTF-8 into an X4Document labelled text/html.
 */
package de.lanritro.integration.adapter.report.process;

import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.CharArrayWriter;
import java.io.Reader;
import java.util.Map;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * 
 * Renders XSL-FO documents as html.
 * 
 */
public class Xvision_web implements Xvision_process
{
  /**
   * Transforms an XSL-FO document to html
   * 
   * @param in : fo data as reader
   * @return X4Document
   */
  public X4Document process(Reader in, String type, Map params) throws Exception
  {
    CharArrayWriter out = new CharArrayWriter();
    
    TransformerFactory tFactory = TransformerFactory.newInstance();
    // The stylesheet is located through the class loader and compiled again on every call.
    Transformer transformer = tFactory.newTransformer(new StreamSource(this.getClass().getClassLoader().getResourceAsStream("de/lanritro/integration/adapter/report/process/fo2html.xsl"))); //$NON-NLS-1$
    transformer.transform(new SAXSource(createInputReader(), new InputSource(in)), new StreamResult(out));
    
    // The encoding name passed here must match the charset used in getBytes, so consumers decode
    // the bytes correctly.
    return X4DocumentFactory.createX4Document(out.toString().getBytes("UTF-8"), "UTF-8", "text/html"); //$NON-NLS-1$ //$NON-NLS-2$
  }

  /**
   * The first two features must be supported or SAXException propagates; only the external DTD
   * feature may be missing.
   */
  private static XMLReader createInputReader() throws SAXException
  {
    XMLReader xmlReader = XMLReaderFactory.createXMLReader();
    xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
    xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    try
    {
      xmlReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    }
    catch (SAXException e)
    {
      // feature not supported by this parser
    }
    return xmlReader;
  }
}
