/*
 * Turns a CSV input document into XML. Parameters go into a csv ConfigurationBean, and
 * DocumentUtil picks the input document from them. The configuration chooses an Excel-style or a
 * plain CSV parser and sets its delimiter and quote. CSVReader then reads the records and sends
 * SAX events into a dom4j SAXContentHandler, whose document is returned as text/xml. On any
 * exception status becomes -1 and the exception text is returned.
 */
package de.lanritro.integration.adapter;

import com.Ostermiller.util.CSVParser;
import com.Ostermiller.util.ExcelCSVParser;

import de.lanritro.integration.adapter.csv.CSVReader;
import de.lanritro.integration.adapter.csv.ConfigurationBean;
import de.lanritro.integration.adapter.util.admanutils.DocumentUtil;
import de.lanritro.integration.engine.context.api.EngineContext;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import org.dom4j.Document;
import org.dom4j.io.SAXContentHandler;

public class CSVReaderAdapter implements Adapter {
  /**
   * Starts at 1 and is only ever set to -1, so once a call fails the instance keeps reporting -1.
   */
  private int status = 1;

  public void setProcessContext(EngineContext ctx) {
  }

  /**
   * A null or blank charset falls back to the platform default charset of InputStreamReader.
   */
  private static Reader createReader(String charset, X4Document doc)
          throws UnsupportedEncodingException {
    if (charset != null && charset.trim().length() > 0)
      return new InputStreamReader(doc.getAsInputStream(), charset);
    else
      return new InputStreamReader(doc.getAsInputStream());
  }

  public X4Document execute(Hashtable parameters) {
    try {
      ConfigurationBean config = new ConfigurationBean(parameters);
      X4Document doc = DocumentUtil.getInputDocument(parameters);
      if (config.isExcel()) {
        ExcelCSVParser parser = new ExcelCSVParser(createReader(config.getInCharSet(), doc));
        parser.changeDelimiter(config.getDelimiter());
        parser.changeQuote(config.getQuote());

        CSVReader reader = new CSVReader(parser, config);

        SAXContentHandler dom4jBuilder = new SAXContentHandler();
        reader.parse(dom4jBuilder);

        Document docu = dom4jBuilder.getDocument();

        // The output encoding is whatever XML encoding the built document reports.
        return X4DocumentFactory.createX4Document(docu, docu.getXMLEncoding(), "text/xml");
      } else {
        CSVParser parser = new CSVParser(createReader(config.getInCharSet(), doc));
        // In the plain parser the backslash escapes \n, \t, \r and \f map to those control
        // characters; the Excel branch sets no such mapping.
        parser.setEscapes("ntrf", "\n\t\r\f");
        parser.changeDelimiter(config.getDelimiter());
        parser.changeQuote(config.getQuote());

        CSVReader reader = new CSVReader(parser, config);

        SAXContentHandler dom4jBuilder = new SAXContentHandler();
        reader.parse(dom4jBuilder);

        Document docu = dom4jBuilder.getDocument();

        return X4DocumentFactory.createX4Document(docu, docu.getXMLEncoding(), "text/xml");
      }
    } catch (Exception e) {
      LogHelper.generalError(e);
      status = -1;
      return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
    }
  }

  public int getStatus() {
    return status;
  }

  public boolean Activate() {
    return true;
  }

  public boolean Passivate() {
    return true;
  }

  public void init() {
  }
}
