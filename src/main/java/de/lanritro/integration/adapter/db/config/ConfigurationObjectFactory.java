package de.lanritro.integration.adapter.db.config;

import java.util.Map;

/**
 * Creates a filled <code>Configuration</code> object.
 * <br/><br/>
 * <i>Note:</i>
 * Any error while reading the configuration XML is wrapped into an
 * <code>XQLConfigurationException</code>.
 */
public class ConfigurationObjectFactory {
	private static ConfigurationObjectFactory instance = null;
	private ConfigurationObjectFactory() {}

	/**
	 * Lazily created singleton; synchronized so that concurrent first calls create only one
	 * instance.
	 */
	public synchronized static ConfigurationObjectFactory getInstance() {
		if (instance==null) {
			instance=new ConfigurationObjectFactory();
		}
		return instance;
	}
	
	   
	/**
	 * Creates a <code>Configuration</code> object depending on the assigned default
	 * settings (iXlink config XML).
	 */
	public Configuration getConfiguration(String ixlinkxml) throws XQLConfigurationException {
        
        try {
	        
	        Map<String, String> confmap = DefaultConfigurationReader.getInstance().getConfigurationParams(ixlinkxml);
	        
	        // symbolic connectiontype parameter
	        confmap.put(ConnectionStringParser.CONNTYPE, ConnectionStringParser.JDBCCONN);

	        return new ConfigurationImpl(confmap);

        }
        catch(Exception ex){
            // Any failure, including XML parse errors from the reader, reaches callers as
            // XQLConfigurationException.
            throw new XQLConfigurationException(ex);
        }
	        	
	}
    
}
