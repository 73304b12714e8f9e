package de.lanritro.integration.adapter.db.config;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Node;

/**
 * Reads the default configuration XML. 
 * 
 * This is a custom reader for the 
 * <code>iXlink-conf.xml</code> config XML.
 */
public class DefaultConfigurationReader
{

	private Map<String, String> store = null;	
	
	private static DefaultConfigurationReader reader = new DefaultConfigurationReader();
    
	private DefaultConfigurationReader(){
	}
    
	public static DefaultConfigurationReader getInstance(){
        return reader;
    }

	/**
	 * Retrieves the default configuration parameters from the given
	 * configuration XML.
	 * 
	 * Implementation aspects:
	 * On every call the default configuration is loaded again. 
	 * 
	 * @param xml the configuration XML
	 * @return retrieved configuration parameters
	 * @throws DocumentException if the XML cannot be parsed
	 */
	public synchronized Map<String, String> getConfigurationParams(String xml) throws RemoteException, DocumentException{
	   // Reparsed on every call. Each call returns a new map, which callers then modify, for
	   // example with the connection type added by ConfigurationObjectFactory.
	   store = loadDefaultConfiguration(xml);
	   return store;
	}
	

	private static Map<String, String> loadDefaultConfiguration(String xml) throws RemoteException, DocumentException{

		Hashtable<String, String> params = new Hashtable<String, String>();

		// parse xml
		Document propDoc = null;
		String key = null;
        
        // load required parameters from
        // the default config XML
    	propDoc=DocumentHelper.parseText(xml);
	        	            
        // search for parameter names
        Iterator<Node> it = null;
    	// Only the name elements are collected here; each value is looked up by a second query
    	// keyed on the name text.
    	List<Node> ndlist = propDoc.selectNodes("//iXlink-conf/iXlink-param/Parameter/name"); 
    	it = ndlist.iterator();        	

        Node tmpNode = null;
		while(it.hasNext()){
           tmpNode = it.next();
           key=tmpNode.getText();        	            		
           
           // search for parameter values
           List<Node> tmplist = propDoc.selectNodes("//iXlink-conf/iXlink-param/Parameter[name='" + key + "']/value");
             
           // get value as string 
           if (tmplist.size()==1){
             // A name that matches zero or several value elements is left out, so a parameter
             // declared twice is dropped entirely rather than taking either value.
             params.put(key, tmplist.get(0).getText() );
           }                 
        }
		
    	return params;
	}	

}
