/*
 * Renders an XSL-FO character stream into PostScript, plain text, SVG, FOP's XML form or PDF using
 * Apache FOP, and returns the bytes wrapped in an X4Document with a matching MIME type. process
 * builds a new FopFactory on each call and applies the shared user configuration from
 * FOPUserConfiguration when one exists. It then pipes the input through an identity Transformer
 * whose SAX events feed FOP's handler. The input is parsed with a reader from createInputReader
 * that has external entities switched off, and the synchronized method lets calls on one instance
 * run only one at a time.
 */
package de.lanritro.integration.adapter.report.process;

import de.lanritro.integration.adapter.report.util.FOPUserConfiguration;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.util.x4documents.MimeTypeUtils;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.ByteArrayOutputStream;
import java.io.Reader;
import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamSource;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.logger.Log4JLogger;
import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.apache.log4j.Logger;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/** <p>Renders XSL-FO documents with Apache FOP.</p>
* 
* 
*/
public class Xvision_fop implements Xvision_process
{
  /** logger instance */
  private static Logger category = Logger.getLogger(Xvision_fop.class);

  private static Log4JLogger logger = new Log4JLogger(category);

  /** SAX reader */
  static private XMLReader reader = null;
  static
  {
    try
    {
      reader = XMLReaderFactory.createXMLReader();
    }
    catch (SAXException e)
    {
      LogHelper.generalError(e);
    }
  }

  /**
   * Transforms an XSL-FO document to pdf, postscript, text, svg or xml
   * 
   * @param in : fo data as reader
   * @return X4Document
   * 
   * 
   * type:ps, txt, svg, xml, other (pdf)
   */
  public synchronized X4Document process(Reader in, String type, Map params)
      throws Exception
  {
    String encoding = null;
    String mimetype = "";
    FopFactory fopFactory = FopFactory.newInstance();
    ByteArrayOutputStream out = null;
    try
    {
      FOUserAgent foUserAgent = fopFactory.newFOUserAgent();
      Configuration cfg = FOPUserConfiguration.loadFOPUserConfiguration();
      if (cfg != null)
      {
        fopFactory.setUserConfig(cfg);
      }
      boolean strict = false;
      // A "strict" value must be a String or the cast throws ClassCastException; parseBoolean
      // gives true only for "true" in any case, so "yes" or "1" leaves validation off.
      if (params.containsKey("strict"))
      {
        strict = Boolean.parseBoolean((String) params.get("strict"));
      }
      fopFactory.setStrictValidation(strict);
  
      out = new ByteArrayOutputStream();
  
      Fop fop = null;
      // The type is matched ignoring case; a null type or any unlisted one, such as "pdf" or
      // "doc", produces PDF.
      if(type != null)
      {
        if(type.equalsIgnoreCase("ps"))
        {
          fop = fopFactory.newFop("application/postscript", foUserAgent, out);
          mimetype = "application/postscript";
        }
  
        else if(type.equalsIgnoreCase("txt"))
        {
          fop = fopFactory.newFop("text/plain", foUserAgent, out);
          // Only text output records an encoding: the JVM's file.encoding mapped to its IANA name.
          // Every other branch leaves encoding null.
          encoding = MimeTypeUtils.getIANAEncodingName(System.getProperty("file.encoding"));
          mimetype = "text/plain";
        }
  
        else if(type.equalsIgnoreCase("svg"))
        {
          fop = fopFactory.newFop("image/svg+xml", foUserAgent, out);
          mimetype = "image/svg+xml";
        }
        else if(type.equalsIgnoreCase("xml"))
        {
          // The "xml" type asks FOP for its "text/xsl" renderer, while the returned document is
          // labelled "text/xml".
          fop = fopFactory.newFop("text/xsl", foUserAgent, out);
          mimetype = "text/xml";
        }
        else
        {
          fop = fopFactory.newFop("application/pdf", foUserAgent, out);
          mimetype = "application/pdf";
        }
      }
      else
      {
        fop = fopFactory.newFop("application/pdf", foUserAgent, out);
        mimetype = "application/pdf";
      }
  
      TransformerFactory factory = TransformerFactory.newInstance();
      // A transformer without a stylesheet copies the parsed FO events unchanged into FOP's
      // default handler, so FOP receives the input exactly as parsed.
      Transformer transformer = factory.newTransformer();
      Source src = new SAXSource(createInputReader(), new InputSource(in));
      Result res = new SAXResult(fop.getDefaultHandler());
      transformer.transform(src, res);
      fop.getResults();
      X4Document result = X4DocumentFactory.createX4Document(out.toByteArray(), encoding, mimetype);
      return result;
    }
    catch(Exception e)
    {
      // Only the message is logged, and the original exception is rethrown to the caller
      // unchanged.
      logger.error(e.getMessage());
      throw e;      
    }
    finally
    {
      if (out != null)
      {
        out.close();
      }
      // This runs on success and on failure, so images loaded while rendering this document are
      // dropped from the factory's cache.
      fopFactory.getImageManager().getCache().clearCache();
    }
  }

  /**
   * Builds a new reader for each call. Failing to switch off external general or parameter
   * entities throws SAXException to the caller, while the external DTD feature is Apache parser
   * specific, so its absence is tolerated.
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
