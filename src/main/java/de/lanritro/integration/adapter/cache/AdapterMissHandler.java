package de.lanritro.integration.adapter.cache;

import de.lanritro.integration.adapter.db.config.Configuration;
import de.lanritro.integration.adapter.db.config.ConnectionStringParserImpl;
import de.lanritro.integration.cache.api.MissHandlerBase;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.repository.client.XstoreClient;
import de.lanritro.integration.repository.client.api.Xstore;
import de.lanritro.integration.util.config.X4ConfigFactory;

import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Implementation of an AdapterMissHandler. Lädt die entsprechende
 * Konfiguration anhand des übergebenen Cache-Schlüssels.
 */
public class AdapterMissHandler extends MissHandlerBase {
    private static final Logger logger = Logger.getLogger(AdapterMissHandler.class);
    public final static String ADAPTERS_CACHE = "adapters";
    public final static String XROUTE_SERVICE = "xroute.service";

    private static Xstore ixstore = new XstoreClient();

    /**
     * The key must be a CacheKey. A failed load is logged and cached as a miss by returning null
     * instead of throwing.
     */
    public Object loadObject(Object key) {
        // .cs files hold xlink configurations, everything else adapter parameters
        String fileName = ((CacheKey) key).getFileName();
        String collection = ((CacheKey) key).getCollectionId();
        try {
            // Only the last three characters decide, e.g. "conn.CS" counts as xlink. A name
            // shorter than three characters throws, which yields null.
            if (fileName.substring(fileName.length() - 3).equalsIgnoreCase(".cs"))
                return loadXlinkConfiguration(collection, fileName);
            else
                return loadAdapterConfigurations(collection, fileName);
        } catch (Exception e) {
            LogHelper.generalError(e);
            return null;
        }
    }

    /**
     * Loads the XML-configuration of the Adapter from its URL, falling back
     * to Xstore.
     * 
     * @param fileName
     * @return ParameterHashtable
     * @throws Exception
     */
    private Object loadAdapterConfigurations(String collection, String fileName) throws Exception {
        Hashtable params = new Hashtable();
        String paramNameAtt = "name";

        if (fileName.contains("xstore://"))
            fileName = fileName.replace("xstore://", "");

        Document adapterParamsDoc;
        InputStream input = null;
        // Any failure here, including a name that is not a URL, falls back to Xstore under the
        // collection of the key (the user id of the process).
        try {
            URL url = new URL(fileName);
            SAXReader reader = new SAXReader();
            input = url.openStream();
            // wrap stream if stream handler defined
            String configURLStreamHandler = X4ConfigFactory.get().getValue("x4.adapterStreamHandlerClass");
            // The stream is wrapped only when x4.adapterStreamHandlerClass is configured.
            if (configURLStreamHandler != null)
                input = X4ConfigFactory.wrapStreamRequired(input, configURLStreamHandler);
            adapterParamsDoc = reader.read(input);
        } catch (Exception e) {
            adapterParamsDoc = DocumentHelper.parseText(ixstore.selectDocument(collection, fileName));
        } finally {
            // input holds the wrapper when one was applied, so closing it here closes the wrapper.
            if (input != null) {
                input.close();
            }
        }
        // Only direct Parameter children of the root are read. With a repeated name the later
        // value wins. A missing name or value attribute makes Hashtable.put throw, so the whole
        // load returns null.
        List ndList = adapterParamsDoc.getRootElement().elements("Parameter");

        for (int i = 0; i < ndList.size(); i++) {
            Element elmParam = (Element) ndList.get(i);

            String paramName = elmParam.attributeValue(paramNameAtt);
            String paramValue = elmParam.attributeValue("value");

            params.put(paramName, paramValue);
        }

        // A type attribute on the root overrides any xroute.service parameter, and the override is
        // logged as an error.
        String routeService = adapterParamsDoc.getRootElement().attributeValue("type");

        if (params.containsKey(XROUTE_SERVICE) && routeService != null)
            logger.error("Parameter xroute.service replaced");

        if (routeService != null)
            params.put(XROUTE_SERVICE, routeService);

        return params;
    }

    /**
     * Loads the XML-configuration of the xlink-Adapter from its URL, falling
     * back to Xstore. Specified by the *.cs-file 
     * 
     * @param fileName
     * @return Configuration
     * @throws Exception
     */
    private Object loadXlinkConfiguration(String collection, String fileName) throws Exception {

        String csxml;
        String ixlinkxml;

        Configuration conf;

        if (fileName.contains("xstore://"))
            fileName = fileName.replace("xstore://", "");

        try {
            URL url = new URL(fileName);
            SAXReader reader = new SAXReader();
            Document doc = reader.read(url.openStream());
            csxml = doc.asXML();

        } catch (Exception e) {
            if (fileName.contains("xstore://"))
                fileName = fileName.replace("xstore://", "");
            csxml = ixstore.selectDocument(collection, fileName);
        }

        // iXlink.xml always comes from Xstore under user id "0", wherever the .cs document was
        // found.
        ixlinkxml = ixstore.selectDocument("0", "iXlink.xml");

        conf = new ConnectionStringParserImpl().parse(csxml, ixlinkxml);

        return conf;
    }
}
