package de.lanritro.integration.adapter.db.config;

import java.util.Map;

/**
 * Configuration parameter object. Behaves like a <code>Map</code> of parameter
 * names to parameter values.
 */
public interface Configuration
{

	/**
	 * Retrieves the parameter value for the given parameter name.
	 * 
	 * @param id name of the parameter for which the stored value should be retrieved
	 * @return stored value for the given parameter name
	 */
	String getValue(String id);
	
	
	/**
	 * Stores the given value as a parameter value for the given parameter name id.
	 */
	void setValue(String id, String value);
    
    
    /**
     * Retrieves the parameter value from the given parameter name in a 
     * <code>boolean</code> data type.
     * 
     * @param id name of the parameter for which the stored value should be retrieved
     * @param defaultVal if reading the value fails this value will be returned 
     * @return stored value for the given parameter name
     */
    boolean getBooleanValue(String id, boolean defaultVal);

	
	/**
	 * Returns the map itself, not a copy: in ConfigurationImpl this is the same map that getValue
	 * and setValue use, so a change through either side is seen by both.
	 */
	public Map<String, String> getParameters();
}
