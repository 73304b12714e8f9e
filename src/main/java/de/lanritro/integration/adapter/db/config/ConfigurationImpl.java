package de.lanritro.integration.adapter.db.config;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

/**
 * An implementation of the <code>Configuration</code> interface.
 */
public class ConfigurationImpl implements Configuration, Serializable 
{
	private static final long serialVersionUID = 3787361953925193241L;
	/**
	 * Holds the map passed to the constructor, not a copy, so setValue writes into the caller's
	 * map.
	 */
	private Map<String, String> store = null;

	public ConfigurationImpl(Map<String, String> props) 
	{
		store = props;
	}
	
	public String getValue(String id) {
		return store.get(id);  
	}	

	public void setValue(String id, String value) {
		store.put(id, value);
	}  
	

	@Override
	public String toString()
	{
        StringBuffer buff = new StringBuffer();
        
        buff.append(getClass().toString() + "\n");
        Iterator<String> it = store.keySet().iterator();
        while(it.hasNext()){
        	String key = it.next();
        	String value = store.get(key);
        	buff.append(key + " = " + value + "\n");
        }
        
        return buff.toString();
	}
	
    public boolean getBooleanValue(String id, boolean defaultVal)
    {
        boolean ret = defaultVal;
        try {
            // Boolean.valueOf gives true only for "true" in any case; a missing key keeps
            // defaultVal, and any other text gives false.
            ret = store.get(id) == null ? defaultVal : Boolean.valueOf(store.get(id)).booleanValue();
        } catch (Exception e) {
        	// keep the default value
        }
        
        return ret;
    }

    public Map<String, String> getParameters() {
		return store;
	}

}
