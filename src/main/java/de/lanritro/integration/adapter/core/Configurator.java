/*
 * Copies the string entries of a parameter map onto a bean by calling its matching single-argument
 * setters through MethodUtils. The static configure builds a one-shot instance for each call.
 * AdapterFramework uses it to fill an adapter's configuration bean before init.
 */
package de.lanritro.integration.adapter.core;

import java.util.Iterator;
import java.util.Map;

public class Configurator {

	// --------------------------------------------------------
	// member fields
	// --------------------------------------------------------
	private Map params;

	// --------------------------------------------------------
	// c'tor and initialization
	// --------------------------------------------------------
	protected Configurator() {
	}

	protected Configurator(Map params) {
		if (params == null) {
			throw new NullPointerException("parameter map is null.");
		}
		this.params = params;
	}

	// --------------------------------------------------------
	// static functions
	// --------------------------------------------------------

	/**
	 * configure an object
	 * 
	 * @param params
	 * @param bean
	 */
	protected static void configure(Map params, Object bean) {
		Configurator configurator = new Configurator(params);
		configurator.configure(bean);
	}

	// --------------------------------------------------------
	// protected & private functions
	// --------------------------------------------------------
	/**
	 * configure an object
	 * 
	 * @param bean
	 */
	protected void configure(Object bean) {
		Map methodMap;
		Object el, val;
		String val1;

		methodMap = MethodUtils.initMethodMap(bean);
		for (Iterator iter = this.params.keySet().iterator(); iter.hasNext();) {
			el = iter.next();
			if (el instanceof String) {
				String key = (String) el;
				// The framework's own entries (adapter class name, input document, action) are
				// skipped case-insensitively, so a setter such as setAction never receives them.
				if (key.equalsIgnoreCase(AdapterFramework.ADAPTER_KEY) || key.equalsIgnoreCase(AdapterFramework.INPUT_KEY) || key.equalsIgnoreCase(AdapterFramework.ACTION_KEY)) {
					continue;
				}

				val = this.params.get(key);

				// Non-string values are ignored. setParameter ignores a key with no matching
				// setter, and it logs conversion or invocation failures rather than throwing them.
				if (val instanceof String) {
					val1 = (String) val;
					MethodUtils.setParameter(bean, methodMap, key.toString(), val1);
				}
			}
		}
	}
}
