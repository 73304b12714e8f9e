/*
 * Runs one adapter class as a module step. setParameters builds the parameter map from the
 * "adapters" cache entry for the context's user id and the "adapter" value, then lays the caller's
 * map over it. It must run before executeAction, which reads that map. executeAction turns the
 * module input into an X4Document and adds it with dynamic parameters, user id and pid. It then
 * resolves the class named by "Adapter" and passes the map either to AdapterFramework or to an
 * instance built by reflection. The outcome lands in the inherited result and status fields: 1 or
 * more means success, 0 no more data, and a negative value an error.
 */
package de.lanritro.integration.adapter;

import de.lanritro.integration.adapter.cache.CacheKey;
import de.lanritro.integration.adapter.core.AdapterFramework;
import de.lanritro.integration.adapter.core.AdapterFrameworkException;
import de.lanritro.integration.adapter.core.OldAdapterFramework;
import de.lanritro.integration.cache.api.Cache;
import de.lanritro.integration.cache.api.CacheRepository;
import de.lanritro.integration.engine.ClassNameTranslator;
import de.lanritro.integration.engine.X4Module;
import de.lanritro.integration.engine.X4ModuleImpl;
import de.lanritro.integration.engine.X4ModuleStates;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.repository.client.XstoreClient;
import de.lanritro.integration.repository.client.api.Xstore;
import de.lanritro.integration.util.x4documents.MimeTypeUtils;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Document;

/**
 *  iXadMan module executes XadMan adapters.
 *  <br/><b>Input:</b> configured or dynamic.
 *  <br/><b>Output:</b> configured
 */
public class XadMan extends X4ModuleImpl implements X4Module, X4ModuleStates, Serializable {


    private static final long serialVersionUID = -4938281815776086969L;
    private static final Logger logger = Logger.getLogger(XadMan.class);
    private static final ResourceBundle bundle = ResourceBundle.getInstance("de/lanritro/integration/general_bundle");
    /**
     * Instance used by the old-framework path; oldFramework replaces it with a fresh one on each
     * run.
     */
    private XadManInterface adapter = null;

    /**
     * Captured in setParameters; executeAction puts it into the map as "user_id", and
     * handlePort(String) uses it to read from the store.
     */
    private String userid = null;

    private boolean newFramework = false;

    public void cleanUp() {
    }


    /**
     * Builds the adapter through its public no-argument constructor, then calls init. Reflection
     * and init errors are logged, not thrown. The result is null when the class cannot be loaded
     * or built, or does not implement XadManInterface.
     */
    private XadManInterface createAdapter(String adapterName) {

        XadManInterface iXadManAdapter = null;
        try {
            Class c = null;
            Object o = null;

            try {
                logger.debug("Bringing up class " + adapterName);
                c = Class.forName(adapterName);
                
                Class[] formparams = new Class[0];
                Constructor cons = c.getConstructor(formparams);
                Object actargs[] = new Object[0];
                o = cons.newInstance((Object[])actargs);

                // The context is handed over before init, so init can already rely on it.
                if( o instanceof Adapter )
                    ((Adapter) o).setProcessContext(engineCTX);

            } catch (ClassNotFoundException cnfe) {
                logger.error(MessageFormat.format(bundle.getString("xadman_adapter_class_not_found"), MDC.getActionLabel(), adapterName), cnfe);
            } catch (IllegalAccessException iae) {
                logger.error(MessageFormat.format(bundle.getString("general_exception"), "IllegalAccess", adapterName), iae);
            } catch (InstantiationException ie) {
                logger.error(MessageFormat.format(bundle.getString("xadman_adpater_instantionation_exception"), MDC.getActionLabel(), adapterName, ie.getMessage()), ie);
            } catch (Exception e) {
                LogHelper.generalError(e);
            }

            // o is still null when any reflection step above failed.
            if( o == null )
                return null;

            if ( ! (o instanceof XadManInterface)) {
                logger.error(MessageFormat.format(bundle.getString("xadman_i_iXadBase_not_used"), adapterName));
                return null;
            }

            // The cast is assigned before init, so an adapter whose init throws is still returned,
            // uninitialised.
            try {
                iXadManAdapter = (XadManInterface) o;
                iXadManAdapter.init();

            } catch (Exception e) {
                logger.error(MessageFormat.format(bundle.getString("general_exception"), "Internal Exception", adapterName), e);
            }

        } catch (Exception e) {
            LogHelper.generalError(e);
        }

        return iXadManAdapter;
    }

    @Override
    public boolean setParameters(Map parameters) {

        userid = getUserId();
        String adapterParams = null;

        if (parameters.containsKey("adapter")) {
            adapterParams = parameters.get("adapter").toString();
        } else {
            return false;
        }

        Cache cache = CacheRepository.getCache("adapters");
        // The key is the context user id as text plus the adapter value. A null lookup just means
        // no cached defaults.
        Map cachePar = (Map) cache.getObject(new CacheKey(String.valueOf(engineCTX.getUserId()), adapterParams));

        params = new Hashtable();
        if (cachePar != null) {
            params.putAll(cachePar);
        }

        // Example: the cache holds action=send and the caller passes action="". The empty entry is
        // removed from the caller's map, so the cached "send" survives the putAll below.
        String action = (String) parameters.get("action");
        if (action != null && "".equals(action)) {
            parameters.remove("action");
        }

        params.putAll(parameters);
        return true;

    }

    /**
     * Dynamic values overwrite same-named entries, including "input". Hashtable rejects null
     * values, so a null value throws NullPointerException.
     */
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

    public void executeAction() {

        // Starts as error, so every early return reports failure unless a path sets a new status.
        status = -1;

        X4Document adapterInput = null;
        try {

            try {
                adapterInput = handlePort(input);
            } catch (Exception e) {
                LogHelper.generalError(e);
                status = -1;
                return;
            }

            // With no input, adapters still find an empty text/plain document in the platform
            // default encoding under "input".
            if (adapterInput == null) {
                adapterInput = X4DocumentFactory.createX4Document("".getBytes(), MimeTypeUtils.getIANAEncodingName(System.getProperty("file.encoding")), "text/plain");
            }

            // The order matters: dynamic parameters may replace "input", but "user_id" and "pid"
            // are written afterwards and always win.
            params.put("input", adapterInput);
            addDynParams();
            params.put("user_id", userid);
            params.put("pid", Long.toString(getPID()));

            String adapterName = (String) params.get("Adapter");
            logger.debug("running function executeAction in class iXadMan");
            logger.debug("using adapter " + adapterName);
            if (adapterName == null) {
                status = -1;
                result = null;
                return;
            }

            // The configured name is mapped through ClassNameTranslator before the framework check
            // and before loading.
            adapterName = ClassNameTranslator.getInstance().getClassName(adapterName);

            newFramework = AdapterFramework.isForFramework(adapterName);
            
            if( ! newFramework ) 
                oldFramework(adapterName);
            else
                newFramework();
                
            
            if (status >= 1) {
                logger.debug("Execution successfull");
            } else if (status == 0) {
                logger.debug(bundle.getString("general_no_more_data"));
            } else {
                logger.error(bundle.getString("xadman_error_running"));
            }

        } catch (Exception e) {
            LogHelper.generalError(e);
        }
    }

    /**
     * Placeholders are replaced in the shared map, then AdapterFramework runs with the engine
     * context and action id. Its exceptions propagate to executeAction.
     */
    private void newFramework() throws AdapterFrameworkException {
        
        replacePlaceholders(params);
         
        AdapterFramework fw = new AdapterFramework();
        
        result = fw.execute(params, engineCTX, super.getActionID());
        status = fw.getStatus();
    }

    /**
     * A new adapter is created on every run. If execute throws, the error is logged and status
     * stays at the -1 set by executeAction.
     */
    private void oldFramework(String adapterName) {

        try {
            adapter = createAdapter(adapterName);
            // The process context is opened after the adapter is built, so init runs without it.
            // The finally block closes it on every path.
            OldAdapterFramework.createProcessContext(engineCTX);

            if (adapter == null) {
                status = -1;
                result = null;
            } else {
                replacePlaceholders(params);
                result = adapter.execute((Hashtable) params);
                status = adapter.getStatus();
            }
        } catch (Exception e) {
            logger.error(bundle.getString("xadman_error_running"));
        } finally {
            OldAdapterFramework.closeProcessContext();
        }
    }

    /**
     * No encoding or MIME type is given for raw streams.
     */
    private X4Document handlePort(InputStream is) throws IOException {
        return X4DocumentFactory.createX4Document(is, null, null);
    }

    private X4Document handlePort(Document doc) throws IOException {
        return X4DocumentFactory.createX4Document(doc);
    }

    /**
     * The string is a document name read from the store for userid, not content. The stored data
     * is wrapped as text/plain.
     */
    private X4Document handlePort(String file) throws IOException {
        Xstore ixstore = new XstoreClient();
        return X4DocumentFactory.createX4Document(ixstore.selectDocument(this.userid, file), MimeTypeUtils.getIANAEncodingName(System.getProperty("file.encoding")), "text/plain");
    }

    /**
     * A null input gives null, which executeAction replaces with an empty document. An unsupported
     * type throws, which executeAction turns into status -1.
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
            throw new UnsupportedOperationException("XadMan can not handle the input.");
        }
    }

}
