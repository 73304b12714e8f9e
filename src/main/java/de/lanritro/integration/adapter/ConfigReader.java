/*
 * Answers a query document listing configuration keys. Keys under /Config/X4Config/Param/Key are
 * looked up in the X4 configuration, and those under /Config/JavaConfig/Param/Key among the JVM
 * system properties. Each key is written back in the same structure, with a Value element only
 * when a value exists. The result is built as an escaped XML string and parsed back into a dom4j
 * document before being returned as UTF-8 text/xml. init must be called first, since every outcome
 * is reported through the stored Status.
 */
package de.lanritro.integration.adapter;

import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.util.config.X4ConfigFactory;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Node;

public class ConfigReader implements de.lanritro.integration.adapter.core.Adapter {

  private static final Logger logger = Logger.getLogger(ConfigReader.class);
  private Status status;
	private final Configuration configuration = new Configuration();

  public void init(Status status, long actionId) throws AdapterException {
    this.status = status;
    }

    public Object getConfigurationBean() {
        return configuration;
    }

    public void cleanup() throws AdapterException {}

    public X4Document doGetProperties(X4Document x4doc) {

        Document dom4jdoc;
        try {
            dom4jdoc = x4doc.getAsDocument();
            logger.debug (dom4jdoc);
            logger.debug (dom4jdoc.asXML());
            // A null document or one without a root element is an error; the warning shows the
            // expected input format.
            if (dom4jdoc == null || dom4jdoc.getRootElement() == null) {
            	throw new Exception("No input document provided!");
			}
        } catch (Exception e) {
            status.setError();
            e.printStackTrace();
            logger.warn(getWarningText());
            logger.error(e);
            return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
        }

        StringBuffer sb = new StringBuffer();

		sb.append("<Config>");
		sb.append("<X4Config>");

		List x4nodelist = new ArrayList();       
        // The XPath is absolute, so Param elements outside /Config/X4Config are not read.
        x4nodelist = dom4jdoc.selectNodes("/Config/X4Config/Param");

        logger.debug("Trying to retrieve ["+x4nodelist.size()+"] X4 parameters");
        Iterator iter = x4nodelist.iterator();
        while (iter.hasNext()) {
       		Node x4node = (Node) iter.next();
       		sb.append("<Param>");
            Node keyNode = x4node.selectSingleNode("Key");
            
            String keyText = keyNode.getText();
            sb.append("<Key>"+escapeXml(keyText)+"</Key>");

            String valueText = X4ConfigFactory.get().getValue(keyText);
            // A key with no value still appears as <Param><Key>k</Key></Param>, just without a
            // Value.
            if(X4ConfigFactory.get().getValue(keyText) != null) {
            		sb.append("<Value>"+escapeXml(valueText)+"</Value>");
                logger.debug("X4 Parameter ["+keyText+"] has value ["+valueText+"]");
            } else { 
                logger.info ("X4 Parameter ["+keyText+"] does not exist!");
            }
            sb.append("</Param>");

        }
		sb.append("</X4Config>");

        sb.append("<JavaConfig>");
        List javaNodelist = new ArrayList();       
        // Same handling as the X4 keys, but values come from the JVM system properties.
        javaNodelist = dom4jdoc.selectNodes("/Config/JavaConfig/Param");

		logger.debug("Trying to retrieve ["+javaNodelist.size()+"] Java Startup parameters");
		Iterator iter1 = javaNodelist.iterator();
		while (iter1.hasNext()) {
			Node javaNode = (Node) iter1.next();
			sb.append("<Param>");
			Node keyNode = javaNode.selectSingleNode("Key");
			String keyText = keyNode.getText();
			sb.append("<Key>"+escapeXml(keyText)+"</Key>");
					
			String valueText = System.getProperty(keyText);
			if(System.getProperty(keyText) != null) {
					sb.append("<Value>"+escapeXml(valueText)+"</Value>");
				logger.debug("Java-Parameter ["+keyText+"] has value ["+valueText+"]");
			} else { 
				logger.info ("Java-Parameter ["+keyText+"] does not exist!");
			}
			sb.append("</Param>");
		}
		sb.append("</JavaConfig>");
		sb.append("</Config>");

		Document resultDoc;
		try {
			// Keys and values are escaped, so this parse turns the assembled string into the
			// result document; if parsing fails, status is set to error and the exception text is
			// returned.
			resultDoc = DocumentHelper.parseText(sb.toString());
		} catch (DocumentException e) {
			status.setError();
			e.printStackTrace();
			logger.error(e);
			return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
		}

		// Finding no keys only logs the warning; the empty <Config> structure is still returned
		// with status OK.
		if(x4nodelist.size() == 0 && javaNodelist.size() == 0) {
			logger.warn(getWarningText());
		}

		X4Document resultX4 = X4DocumentFactory.createX4Document(resultDoc, "UTF-8", "text/xml");
		status.setOk();
		return resultX4;
	}

	// Escapes markup characters so that keys and values are kept as plain text
	private static String escapeXml(String text) {
		// A null text passes through unchanged.
		if (text == null) {
			return text;
		}
		// & is replaced first so the entities added by later replacements are not escaped again:
		// "a<b" becomes "a&lt;b", not "a&amp;lt;b". Quotes stay, since the text only goes into
		// element content.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Shared by the input-error and no-keys paths so both log the same example of the expected
	 * input.
	 */
	private String getWarningText() {
		String warntext = "No keys could be retrieved! Possibly wrong input file? Input must look like ";
		warntext += "<Config><X4Config><Param><Key>x4.mykey.name</Key></Param></X4Config>";
		warntext += "<JavaConfig><Param><Key>java.mykey.name</Key></Param></JavaConfig></Config>";
		return warntext;
	}

	public static class Configuration {
	}
}
