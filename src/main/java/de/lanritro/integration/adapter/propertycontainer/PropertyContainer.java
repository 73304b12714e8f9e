/*
 * Keeps one process-wide table of Property objects keyed by an arbitrary object, with every access
 * synchronized on the class. Callers register a property under an id, then fetch it directly or
 * rendered as a DOM element or Saxon node. A missing id or an exception during rendering yields
 * null instead of propagating.
 */
package de.lanritro.integration.adapter.propertycontainer;

import de.lanritro.integration.logging.LogHelper;

import java.util.Hashtable;

import net.sf.saxon.om.NodeInfo;

import org.w3c.dom.Element;

public class PropertyContainer 
{
	
		private static boolean DEBUG = true;
		
		/**
		 * Hashtable rejects null keys and values, so adding with a null id or property throws
		 * NullPointerException.
		 */
		private static Hashtable properties = new Hashtable();
		
		 public static synchronized void addProperty(Object id, Property property) 
		 {
		 	properties.put(id,property);
		 }
		 
		 public static synchronized void removeProperty(Object id) 
		 {
		 	properties.remove(id);
		 }
		 
		 public static synchronized Property getProperty(Object id)
		 {
		 	return (Property) properties.get(id);
		 }
		 
		 public static synchronized Element getPropertyAsElement(Object id)
		 {
		 	Property property = null;		 
			try
			{
				property = (Property) properties.get(id);
				if (property == null) 
				{
					return null;
				}
				return property.getPropertyAsElement();
				
			}
			catch (Exception e)
			{
				LogHelper.generalError(e);
				return null;
			}
		 }
		 
		 public static synchronized NodeInfo getPropertyAsNodeInfo(Object id)
		 {
		 	Property property = null;		 
			try
			{
				property = (Property) properties.get(id);
				if (property == null) 
				{
					return null;
				}
				return property.getPropertyAsNodeInfo();
				
			}
			catch (Exception e)
			{
				// Unlike the element variant, a failure here goes only to standard error, and only
				// while DEBUG is true.
				if (DEBUG )
					e.printStackTrace();
				return null;
			}
		 }
		
		 
}
