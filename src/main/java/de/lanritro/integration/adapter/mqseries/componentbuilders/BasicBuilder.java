/*
 * Base for the builders: collects string name/value settings that subclasses read back through a
 * read-only view.
 */
package de.lanritro.integration.adapter.mqseries.componentbuilders;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public abstract class BasicBuilder {
	
	private Map parameters = new Hashtable();
	
	
	public void setProperty(String name, String value)
	{
		if ((name == null)||(name.trim().length() < 1))
			throw new NullPointerException("parameter name is null or an empty string.");
		if (value == null)
			throw new NullPointerException("parameter value is null.");
		parameters.put(name, value);
	}
	
	public void setProperties(Map params)
	{
		// Every key and value must be a String; an invalid entry throws partway through, and the
		// entries before it stay stored.
		Iterator it = params.keySet().iterator();
		while (it.hasNext()) {
			String paramName = (String)it.next();
			setProperty(paramName, (String)params.get(paramName));
		}
	}
	
	protected Map getParameters()
	{
		// The view is live, so later setProperty calls show through it.
		return Collections.unmodifiableMap(parameters);
	}
}
