/*
 * Forwards a request to a service class chosen by name. Both setParameters variants load a cached
 * route from the "adapters" cache. Its "xroute.service" entry, or a "type" parameter, selects the
 * service. executeAction turns one input, or several inputs ordered by key, into X4Documents, then
 * adds dynamic parameters, user id and pid, and replaces placeholders. executeAdapter then loads
 * "ixcon.module.ixroute.iXroute" plus the service name by reflection and runs it while
 * XrouteProcessContext holds the engine context. The service's status and response become status
 * and result; on an exception, result is a document holding the exception text.
 */
package de.lanritro.integration.adapter;

import de.lanritro.integration.adapter.cache.CacheKey;
import de.lanritro.integration.cache.api.Cache;
import de.lanritro.integration.cache.api.CacheRepository;
import de.lanritro.integration.engine.ClassNameTranslator;
import de.lanritro.integration.engine.X4Module;
import de.lanritro.integration.engine.X4ModuleImpl;
import de.lanritro.integration.engine.X4ModuleStates;
import de.lanritro.integration.engine.context.EngineContextImpl;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.util.exceptions.iXconException;
import de.lanritro.integration.util.x4documents.MimeTypeUtils;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

public class Xroute extends X4ModuleImpl implements Serializable, X4Module, X4ModuleStates {


    private static final long serialVersionUID = -3431343739664311469L;

    private final static String CLASS_PREFIX = "iXroute";

    private static final Logger logger = Logger.getLogger(Xroute.class);

    private static final ResourceBundle bundle = ResourceBundle.getInstance("de/lanritro/integration/general_bundle");

    private String userid;

    /**
     * Service instance created by the most recent executeAdapter call.
     */
    private XrouteInterface adapter = null;

    /**
     * Written by executeAdapter and copied into result by executeAction.
     */
    private X4Document adpterResponse = null;

    private static final int BUFF_SIZE = 4096;

    /**
     * Map key naming the cached route; setParameters(Map) requires it.
     */
    private static final String route = "route";

    /**
     * Class-name suffix of the service. Both "type" and a loaded route write it, and the last
     * write wins.
     */
    private String service = null;

    public Xroute() {
    }

    public void cleanUp() {
    }

    /**
     * Reads each Parameter child's name and value in document order. Order matters: with type=FTP
     * first and route second, the cached "xroute.service" overwrites FTP; with route first,
     * type=FTP wins. An empty type, route or action returns false at once, leaving params partly
     * filled. A Parameter lacking name or value throws, and the exception is logged and turned
     * into false.
     */
    public boolean setParameters(Element paramEl) {
        userid = getUserId();

        // An existing map is reused, so repeated calls add to earlier entries.
        if (params == null)
            params = new Hashtable<String, Object>();

        params.put("userid", userid);

        if (paramEl == null) {
            return false;
        }
        try {
            List ndlist = paramEl.selectNodes("./Parameter");
            Iterator it = ndlist.iterator();
            while (it.hasNext()) {
                Node tmpNd = (Node) it.next();
                String paramName = tmpNd.selectSingleNode("./name").getText();
                String paramValue = tmpNd.selectSingleNode("./value").getText();
                logger.debug("Key: " + paramName + "  value: " + paramValue);
                if (paramName.equalsIgnoreCase("type")) {
                    if (paramValue.trim().length() < 1)
                        return false;
                    else
                        service = paramValue;

                } else if (paramName.equalsIgnoreCase("route")) {
                    if (paramValue.trim().length() < 1)
                        return false;
                    else
                        loadParameters(paramValue);
                } else if (paramName.equalsIgnoreCase("action")) {
                    if (paramValue.trim().length() < 1)
                        return false;
                    else
                        params.put(paramName.toLowerCase(), paramValue);
                } else
                    params.put(paramName.toLowerCase(), paramValue);

            }

            return true;
        } catch (Exception e) {
            LogHelper.generalError(e);
        }
        return false;
    }

    /**
     * Rebuilds params on each call. The cached route goes in first, the caller's entries override
     * it, and "userid" is set last. A non-empty "type" in the merged map replaces the cached
     * service. Example: cache xroute.service=FTP plus caller type="" gives service FTP.
     */
    @Override
    public boolean setParameters(Map parameters) {

        // Just for Debug
        Iterator it = parameters.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            Object val = parameters.get(key);

            logger.debug("Key: " + key + "  value: " + val);
        }

        params = new Hashtable();

        String paramValue = (String) parameters.get(route);
        logger.debug(route + ": " + paramValue);

        if (paramValue == null || paramValue.trim().length() <= 0)
            return false;

        loadParameters(paramValue);

        params.putAll(parameters);

        userid = getUserId();
        params.put("userid", userid);

        // Just for Debug
        logger.debug("Setting parameters:");
        paramValue = (String) params.get("type");

        logger.debug("type: " + paramValue);

        if (paramValue != null && paramValue.trim().length() > 0)
            service = paramValue;

        // "documentname" and "action" are only logged here; the service reads them from params.
        paramValue = (String) params.get("documentname");
        logger.debug("documentname: " + paramValue);

        paramValue = (String) params.get("action");
        logger.debug("action: " + paramValue);

        return true;

    }

    /**
     * An uncached route makes cachePar null and throws NullPointerException.
     * setParameters(Element) turns that into false, while setParameters(Map) lets it propagate.
     */
    private void loadParameters(String key) {

        Cache cache = CacheRepository.getCache("adapters");
        Map cachePar = (Map) cache.getObject(new CacheKey(String.valueOf(engineCTX.getUserId()), key));

        service = (String) cachePar.get("xroute.service");
        params.putAll(cachePar);
    }

    private void addDynParams() {
        if (inputDynParams != null) {
            Iterator it = inputDynParams.keySet().iterator();
            while (it.hasNext()) {
                Object key = it.next();
                Object val = inputDynParams.get(key);
                params.put(key, val);
            }
        }
    }

    /**
     * Builds the service input, completes the map, and runs the service. Each failure sets status
     * -1 and stores the exception text as result.
     */
    public void executeAction() throws iXconException {


        // either a single X4Document or a list of them for multiple inputs
        Object adapterInput = null;

        try {
            if (inputs != null) {
                List storedInputs = new ArrayList();

                // Inputs are passed in natural key order, so the keys must be mutually comparable.
                // Example: keys in2, in10, in1 yield the list in1, in10, in2. A null entry stays
                // in the list as null.
                Iterator i = new TreeSet((Collection) inputs.keySet()).iterator();
                while (i.hasNext()) {
                    Object item = i.next();
                    storedInputs.add(handlePort(inputs.get(item)));
                }

                adapterInput = storedInputs;
                logger.debug("Inputs: " + storedInputs);
            } else {

                adapterInput = handlePort(input);
            }

            // The key is skipped when there is no input, since Hashtable rejects null values.
            if (adapterInput != null)
                params.put("input", adapterInput);
        } catch (Exception e) {
            LogHelper.generalError(e);
            status = -1;
            result = X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
            return;
        }

        addDynParams();

        params.put("user_id", userid);
        params.put("pid", Long.toString(getPID()));

        // The engine context is published before the service runs and cleared in the finally
        // block, even after an exception.
        XrouteProcessContext.mySetEngineContecxt(engineCTX);

        try {
            replacePlaceholders(params);
            status = executeAdapter(service, (Hashtable) params);
            // When executeAdapter returns -1 early, no service ran and result takes whatever
            // adpterResponse already held, null on a first run.
            result = adpterResponse;

        } catch (Exception e) {

            LogHelper.generalError(e);
            status = -1;
            result = X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
            return;
        } finally {
            XrouteProcessContext.close();
        }

    }

    /**
     * Reads the whole stream into memory in 4096-byte chunks and closes it. The bytes become
     * application/octet-stream with no encoding.
     */
    private X4Document handlePort(InputStream is) throws IOException {

        byte[] buff = new byte[BUFF_SIZE];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        int len;
        while ((len = is.read(buff)) != -1) {
            baos.write(buff, 0, len);
        }

        baos.close();
        is.close();

        return X4DocumentFactory.createX4Document(baos.toByteArray(), null, "application/octet-stream");
    }

    private X4Document handlePort(Document doc) throws IOException {
        return X4DocumentFactory.createX4Document(doc);
    }

    /**
     * Unlike XadMan, the string is the content itself. Null becomes empty text, encoded as
     * text/plain in the platform default encoding.
     */
    private X4Document handlePort(String content) throws IOException {
        if (content == null)
            content = "";

        return X4DocumentFactory.createX4Document(content.getBytes(), MimeTypeUtils.getIANAEncodingName(System.getProperty("file.encoding")), "text/plain");

    }

    /**
     * A null input gives null, and an unsupported type throws UnsupportedOperationException, which
     * executeAction reports as status -1.
     */
    private X4Document handlePort(Object obj) throws IOException {

        if (obj == null)
            return null;

        if (obj instanceof X4Document) {
            return (X4Document) obj;
        } else if (obj instanceof Document) {
            return handlePort((Document) obj);
        } else if (obj instanceof String) {
            return handlePort((String) obj);
        } else if (obj instanceof InputStream) {
            return handlePort((InputStream) obj);
        } else {
            throw new UnsupportedOperationException("iXroute can not handle the input.");
        }
    }

    /**
     * Returns -1 without loading anything when no service is set. Otherwise the status comes from
     * the service and is also stored in the status field.
     */
    private int executeAdapter(String service, Hashtable adapterParams) {

        if (service == null) {

            logger.error(MessageFormat.format(bundle.getString("xroute_transfer_type_not_specified"), MDC.getActionLabel()));
            return -1;
        }

        // Example: service FTP becomes "ixcon.module.ixroute.iXrouteFTP" before translation. Only
        // the local parameter changes, not the field.
        service = "ixcon.module.ixroute.iXroute" + service;
        service = ClassNameTranslator.getInstance().getClassName(service);

        // Find class
        adapter = createAdapter(service);
        if (adapter == null) {
            logger.error(MessageFormat.format(bundle.getString("general_unable_to_load_class"), service));
            return -1;
        }

        logger.debug("Using service: " + service + ".class");

        adpterResponse = adapter.execute(adapterParams);
        status = adapter.getStatus();

        return status;

    }

    /**
     * Same reflection pattern as XadMan, minus the context hand-off: any construction failure
     * yields null, and a non-XrouteInterface object is rejected with a warning. An init failure is
     * logged, but the instance is still returned.
     */
    private XrouteInterface createAdapter(String mod) {
        Class c = null;
        Object o = null;

        try {
            c = Class.forName(mod);

            Class[] formparams = new Class[0];
            Constructor cons = c.getConstructor(formparams);
            Object actargs[] = new Object[0];
            o = cons.newInstance((Object[]) actargs);

        } catch (Exception e) {
            LogHelper.generalError(e);
        }

        if (o == null)
            return null;

        if (!matchInterface(o)) {
            logger.warn(bundle.getString("xroute_plugin_wrong_interface"));
            return null;
        }

        XrouteInterface module = null;

        try {
            module = (XrouteInterface) o;
            module.init();
        } catch (Exception e) {
            LogHelper.generalError(e);
        }

        return module;
    }

    private static boolean matchInterface(Object o) {

        if (o instanceof XrouteInterface)
            return true;

        return false;
    }
    
    /**
     * Sample run with a route entry and FTP send parameters. It needs the "adapters" cache to hold
     * that route for the user given as the first argument.
     */
    public static void main(String[] args) {
        // Expects the user id in args[0]. Without it, the access throws, and the catch prints the
        // stack trace.
        try {
            String xmlParams = 
                "<Parameters>" +
                    "<Parameter id=\"1\"><name>route</name><value>rm_digid_ftp.xml</value></Parameter>" +
                    "<Parameter id=\"2\"><name>delete</name><value>true</value></Parameter>" +
                    "<Parameter id=\"3\"><name>action</name><value>send</value></Parameter>" +
                    "<Parameter id=\"4\"><name>documentname</name><value>poks5.html</value></Parameter>" +
                    "<Parameter id=\"5\"><name>remoteFile</name><value>pokus3.html</value></Parameter>" +
                    "</Parameters>";
                
            Xroute route = new Xroute();
            route.initX4Module(1, "iXroute");
            route.setContext(new EngineContextImpl(args[0], "Xroute.wrf", 0, 0, null));
            route.setParameters((Element)DocumentHelper.parseText(xmlParams).selectSingleNode("//Parameters"));
            
            logger.debug("\n" + DocumentHelper.parseText(xmlParams).asXML() + "\n");
            
            route.executeAction();
            if (route.getResult() instanceof Document) {
                logger.debug(((Document) route.getResult()).asXML());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
}
