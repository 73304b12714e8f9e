/*
 * Picks and instantiates the Adapter for one Configuration, and builds a new adapter on every call
 * from one eagerly created factory instance. A missing class name falls back to DefaultAdapter.
 * Reflection failures while loading or constructing the class are wrapped in
 * XQLAdapterInstantiationException.
 */
package de.lanritro.integration.adapter.db.plugins;

import de.lanritro.integration.adapter.db.config.Configuration;
import de.lanritro.integration.adapter.db.plugins.api.Adapter;
import de.lanritro.integration.adapter.db.plugins.defaultadapter.DefaultAdapter;
import de.lanritro.integration.logging.i18n.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Creates and returns a new instance of an adapter specified by the configuration.
 */
public class AdapterFactory {

  private final static Logger logger = Logger.getLogger(AdapterFactory.class);

  private final static ResourceBundle bundle=ResourceBundle.getInstance("de/lanritro/integration/general_bundle");

  private static AdapterFactory instance=new AdapterFactory();

  private AdapterFactory() {
  }

  public static AdapterFactory getInstance() {
    return instance;
  }

  public Adapter createAdapter(Configuration conf) throws XQLAdapterInstantiationException {

    Adapter ret = null;

    try {
      String adapterID=conf.getValue("ResultSetReader");

      // The lookup has two steps: the value of ResultSetReader is used as a key, and that key's
      // value is the class name. For example, ResultSetReader=x with x=com.example.MyAdapter loads
      // MyAdapter.
      String className = conf.getValue(adapterID);


      String conntype = conf.getValue("CONNECTIONTYPE");
      if (className == null) {
        // The fallback is logged as a warning only for connection type JDBCCONN, compared ignoring
        // case. For any other type it is silent.
        if (conntype != null && conntype.equalsIgnoreCase("JDBCCONN")) {
          logger.warn(bundle.getString("xlink_undefined_adapter"));
        }
        ret = new DefaultAdapter();
      } else {
        // The class needs an accessible no-argument constructor.
        ret = (Adapter) Class.forName(className).newInstance();
      }
    } catch (IllegalAccessException ilacex) {
      throw new XQLAdapterInstantiationException(ilacex);
    } catch (InstantiationException instex) {
      throw new XQLAdapterInstantiationException(instex);
    } catch (ClassNotFoundException cnfex) {
      throw new XQLAdapterInstantiationException(cnfex);
    }


    return ret;

  }
}
