/*
 * A process-wide key-value store in one static Hashtable, with every access synchronized on the
 * class; getAsXML turns each entry into an element named by its key under a "properties" root.
 */
package de.lanritro.integration.adapter.properties;

import java.util.Hashtable;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;

public class PropertiesContainer {
	
	/**
	 * Hashtable rejects null keys and values, so addProperty with either throws
	 * NullPointerException.
	 */
	private static Hashtable properties = new Hashtable();
	
	public static synchronized void addProperty(Object key, Object value){
		properties.put(key, value);
	}

	public static synchronized void removeProperty(Object key){
		properties.remove(key);
	}

	public static synchronized Object getProperty(Object key){
		return properties.get(key);
	}

	public static synchronized String getPropertyAsString(Object key){
		return (String) properties.get(key);
	}
	
	public static synchronized Document getAsXML(){
		try{
			DocumentFactory factory = DocumentFactory.getInstance(); 
			Document doc = factory.createDocument(); 
			Element root = factory.createElement("properties"); 

			Iterator it = properties.keySet().iterator();
			while (it.hasNext()){
				// A non-String key or value, or a key that is no legal XML element name, throws
				// here, so the method returns null.
				String key = (String)it.next();
				String value = (String)properties.get(key);
				
				Element elem = factory.createElement(key); 
				elem.setText(value);
				root.add(elem);
			}

			doc.add(root); 
	        return doc;
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
}
