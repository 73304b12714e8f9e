/*
 * Runs a pluggable assertion as an engine module. Parameters arrive as XML or as a map and land in
 * the inherited params table. executeAction then loads the plugin class named by the "plugin"
 * parameter, initialises it with all parameters, and asks it to judge the module input. The
 * verdict goes into status, 1 for pass and -1 for fail, while the input is passed on unchanged as
 * the result. Parameters must therefore be set before executeAction runs.
 */
package de.lanritro.integration.adapter.assertion;

import de.lanritro.integration.adapter.assertion.api.AssertionPlugin;
import de.lanritro.integration.engine.X4Module;
import de.lanritro.integration.engine.X4ModuleImpl;
import de.lanritro.integration.engine.X4ModuleStates;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.util.exceptions.iXconException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;
import org.dom4j.Node;

/**
 * <p>
 * Implementation of the <code>X4ModuleImpl</code>
 * </p>
 * 
 */
public class Xassertion extends X4ModuleImpl implements X4Module,
		X4ModuleStates {
	/**
	 * Added for serialization
	 */
	private static final long serialVersionUID = -5432868532072073063L;

	/**
	 * Inherited method from <code>X4Module</code> interface.
	 */
	public boolean setParameters(Element param) {
		if (param == null) {
			return false;
		}
		try {
			// The table is created only when absent, so a second call adds to and overwrites
			// entries from earlier calls rather than clearing them.
			if (params == null) {
				params = new Hashtable<>();
			}

			List ndlist = param.selectNodes("./Parameter");

			for (Iterator it = ndlist.iterator(); it.hasNext();) {
				Node tmpNd = (Node) it.next();
				// Each Parameter needs name and value children. A missing one throws, is logged,
				// and makes the method return false, while entries stored before it remain.
				String paramName = tmpNd.selectSingleNode("./name").getText();
				String paramValue = tmpNd.selectSingleNode("./value").getText();
				params.put(paramName, paramValue);
			}
			return true;
		} catch (Exception e) {
			LogHelper.generalError(e);
		}
		return false;
	}

	/**
	 * @see de.lanritro.integration.engine.X4ModuleImpl#setParameters(java.util.Map)
	 */
	@Override
	public boolean setParameters(Map paramsMap) {
		super.setParameters(paramsMap);
		// Reports success whatever the parent call did.
		return true;
	}

	private AssertionPlugin getPluginInstance() {
		AssertionPlugin plugin = null;
		Class[] argTypes = new Class[] 
		        {};
		Class pluginClass = null;
		try {
			// Only a simple class name is expected, e.g. "SizeTest" resolves to
			// de.lanritro.integration.adapter.assertion.plugins.SizeTest.
			pluginClass = Class.forName("de.lanritro.integration.adapter.assertion.plugins." + params.get("plugin"));
		} catch (ClassNotFoundException e) {
			LogHelper.generalError(e);
			return null;
		}
		Constructor pluginConstructor = null;
		try {
			pluginConstructor = pluginClass.getConstructor(argTypes);
		} catch (SecurityException se) {
			LogHelper.generalError(se);
			return null;
		} catch (NoSuchMethodException e) {
			LogHelper.generalError(e);
			return null;
		}
		try {
			// The empty argTypes array doubles as the empty argument list for the no-argument
			// constructor.
			plugin = (AssertionPlugin) pluginConstructor
					.newInstance(argTypes);
			plugin.init(params);
		} catch (InvocationTargetException e) {
			LogHelper.generalError(e);
		} catch (IllegalArgumentException e) {
			LogHelper.generalError(e);
		} catch (IllegalAccessException e) {
			LogHelper.generalError(e);
		} catch (InstantiationException e) {
			LogHelper.generalError(e);
		}
		return plugin;
	}

	public void executeAction() throws iXconException {
		// A fresh plugin is built and initialised on every execution, so no plugin state carries
		// over between runs.
		AssertionPlugin plugin = getPluginInstance();
		if ( plugin == null ) {
			throw new iXconException("assertion plugin could not be created: " + params.get("plugin"));
		}
		if ( plugin.doAssert(input) ) {
			status = 1;
		} else {
			status = -1;
		}
		result = input;
	}

	public void cleanUp() {
		
	}

}
