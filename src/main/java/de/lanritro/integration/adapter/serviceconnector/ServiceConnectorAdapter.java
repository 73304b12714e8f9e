/*
 * Runs the input document through a Digester built from the configured rules URL and collects the
 * SAX output into a dom4j document under a "results" root element. The configuration bean supplies
 * three values: the processor class name, the serialization rules URL and the digester rules URL.
 * When a processor is configured, it is created by reflection and bound to the output builder and
 * the digester context, then pushed on the digester stack, all before parsing starts. Any
 * exception sets the error status and returns a document holding the exception text instead.
 */
package de.lanritro.integration.adapter.serviceconnector;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.adapter.serviceconnector.processor.Processor;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.util.sax.digesterext.MyDigester;
import de.lanritro.integration.util.sax.digesterext.xmlrules.DigesterLoader;
import de.lanritro.integration.util.sax.serializationfw.rules.SerializationRuleParser;
import de.lanritro.integration.util.sax.serializationfw.rules.descriptor.SerializationRules;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.Logger;
import org.dom4j.io.SAXContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class ServiceConnectorAdapter implements Adapter {

  private Status status = new Status();
  private Configuration configuration = new Configuration();

  public X4Document doExecute(X4Document input) {
    try {
      String processorObjectstr = configuration.getProcessor();
      String serializationRulesstr = configuration.getSerializationrules();

      SAXContentHandler dom4jbuilder  = new SAXContentHandler();
      // The digester is built before the root element is opened, so a bad rules URL fails before
      // any output is written.
      MyDigester digester = createDigester(configuration);

      dom4jbuilder.startDocument();
      dom4jbuilder.startElement("","results","results",new AttributesImpl());

      // With a null or blank processor class nothing is pushed, and the serialization rules
      // setting is ignored.
      if(processorObjectstr != null && processorObjectstr.trim().length()>0) {
        // The class needs a public no-argument constructor, and a class that is not a Processor
        // fails with ClassCastException; both failures end in the catch block below.
        Processor processor = (Processor)Class.forName(processorObjectstr).newInstance();
        processor.setContentHandler(dom4jbuilder);

        // Storing the processor in the digester context lets object factories reach it;
        // EntityObjectFactory reads it from there to run bean calls.
        digester.getContext().setProcessor(processor);
        if(serializationRulesstr!=null && serializationRulesstr.trim().length()>0) {
          SerializationRules serRules = new SerializationRuleParser().parse(new URL(serializationRulesstr));
          processor.setSerializationRule(serRules);
        }

        // The processor becomes the bottom of the digester stack, so the rules act on it while the
        // input is parsed.
        digester.push(processor);
      }

      X4Document inputDocument = input;
      inputDocument.parseWithHandler(digester);

      // The root element is closed only after parsing, so everything the processor wrote during
      // parsing sits inside "results".
      dom4jbuilder.endElement("","results","results");
      dom4jbuilder.endDocument();

      status.setOk();
      return X4DocumentFactory.createX4Document(dom4jbuilder.getDocument(),"UTF-8","text/xml");
    }
    catch(Exception e) {
      LogHelper.generalError(e);
      status.setError();
      // The error document carries the text of e.toString() and has a null content type, unlike
      // the "text/xml" success result.
      return X4DocumentFactory.createX4Document(e.toString(),"UTF-8",null);
    }
  }

  private static MyDigester createDigester(Configuration conf) throws MalformedURLException, SAXException {
    return (MyDigester)DigesterLoader.createDigester(new URL(conf.getRules()));
  }

  public void cleanup() throws AdapterException {}
  public Object getConfigurationBean() {return configuration;}
  /**
   * The given Status replaces the one created at construction, so the status reported after init
   * is the caller's object.
   */
  public void init(Status status, long actionId) throws AdapterException {this.status=status;}

  /**
   * A bean of three string properties; rules must be a valid URL because createDigester passes it
   * to new URL, while processor and serializationrules may be null or blank.
   */
  public static class Configuration {
      private String processor;
      private String serializationrules;
      private String rules;
      private final static Logger logger = Logger.getLogger(Configuration.class);
      public String getProcessor() {return processor;}
      public void setProcessor(String processor) {this.processor = processor;}
      public String getSerializationrules() {return serializationrules;}
      public void setSerializationrules(String serializationrules) {this.serializationrules = serializationrules;}
      public String getRules() {return rules;}
      public void setRules(String rules) {this.rules = rules;}
  }
}
