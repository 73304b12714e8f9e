/*
 * Runs the input document through a rules-driven digester and collects what an optional processor
 * writes into a dom4j document under a <results> root. The parameters name the digester rules and
 * the optional serialization rules by URL and the processor by class name. The order matters: the
 * builder opens its document and root element before parsing, the processor sends events into it
 * while parsing runs, and the root is closed afterwards. Any failure returns the exception text
 * and sets status ERROR.
 */
package de.lanritro.integration.adapter;

import de.lanritro.integration.adapter.serviceconnector.processor.Processor;
import de.lanritro.integration.adapter.util.admanutils.DocumentUtil;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.util.sax.digesterext.MyDigester;
import de.lanritro.integration.util.sax.digesterext.xmlrules.DigesterLoader;
import de.lanritro.integration.util.sax.serializationfw.rules.SerializationRuleParser;
import de.lanritro.integration.util.sax.serializationfw.rules.descriptor.SerializationRules;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import org.dom4j.io.SAXContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class ServiceConnectorAdapter implements XadManInterface {

  private int status = 1;

  private static final int OK = 1;

  private static final int ERROR = -1;

  public X4Document execute(Hashtable params) {

    try {

      // Fully qualified name of a Processor class with a public no-arg constructor; optional.
      String processorObjectstr = (String) params.get("processor");

      String serializationRulesstr = (String) params.get("serializationrules");

      // Receives SAX events and assembles the result document.
      SAXContentHandler dom4jbuilder = new org.dom4j.io.SAXContentHandler();

      MyDigester digester = createDigester(params);

      dom4jbuilder.startDocument();
      // Opened before parsing so that the processor's output nests inside <results>.
      dom4jbuilder.startElement("", "results", "results",
          new AttributesImpl());

      // instantiate the configured processor, if any
      if (processorObjectstr != null && processorObjectstr.trim().length() > 0) {
        Processor processor = (Processor) Class.forName(processorObjectstr)
            .newInstance();
        // processor needs a dom4j-document to write into
        processor.setContentHandler(dom4jbuilder);
        // Registered in the digester context so the digester's rules can reach it.
        digester.getContext().setProcessor(processor);

        if (serializationRulesstr != null
            && serializationRulesstr.trim().length() > 0) {
          // load serialization rules as xml
          SerializationRules serRules = new SerializationRuleParser()
              .parse(new URL(serializationRulesstr));
          processor.setSerializationRule(serRules);
        }

        // Pushed onto the digester stack as the root object for the loaded rules.
        digester.push(processor);

      }

      // get inputdocument
      X4Document inputDocument = DocumentUtil.getInputDocument(params);

      // process document
      inputDocument.parseWithHandler(digester);

      // Closed only after parsing has finished; an exception during parsing skips this and returns
      // the error text instead.
      dom4jbuilder.endElement("", "results", "results");
      dom4jbuilder.endDocument();

      // Reset on success so an earlier failure does not stick.
      status = OK;

      return X4DocumentFactory.createX4Document(dom4jbuilder.getDocument(),
          "UTF-8", "text/xml");
    } catch (Exception e) {
      LogHelper.generalError(e);
      status = ERROR;
      return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
    }
  }

  /**
   * Loads the digester for the service connector from specified url-rules
   */
  private static MyDigester createDigester(Hashtable params)
      throws MalformedURLException, SAXException {
    // "rules" must hold a URL; a missing or malformed value makes the URL constructor throw
    // MalformedURLException, and execute turns that into an error result.
    return (MyDigester) DigesterLoader.createDigester(new URL(
        (String) params.get("rules")));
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
