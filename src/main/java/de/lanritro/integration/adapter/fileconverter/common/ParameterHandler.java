/*
 * Builds and reads the parameter map used by the conversion filter. getMap fills the four keys
 * with a new DataBuildlet and the three given strings. getParameter returns a value only for a key
 * present in the map and throws IllegalArgumentException otherwise.
 */
package de.lanritro.integration.adapter.fileconverter.common;

import de.lanritro.integration.adapter.fileconverter.client.model.builder.DataBuildlet;

import java.util.HashMap;
import java.util.Map;

public class ParameterHandler
{
	public static final String START_BUILDLET = "start_buildlet";
	public static final String NAMESPACE_URI = "namespace_uri";
	public static final String CLIENT_TEMP_DIR = "client_temp_dir";
	public static final String SERVLET_URL = "servlet_url";
	
	public static Map getMap(String nameSpaceURI, String servletURL, String clientTempDir)
	{
		Map map = new HashMap();
		map.put(START_BUILDLET,new DataBuildlet());
		map.put(NAMESPACE_URI,nameSpaceURI);
		map.put(SERVLET_URL,servletURL);
		map.put(CLIENT_TEMP_DIR, clientTempDir);
		return map;		
	}
	
	public static Object getParameter(String name, Map map)
	{
		if (map.containsKey(name))
		{
			// A key present with a null value returns null rather than throwing.
			return map.get(name);
		}
		throw new IllegalArgumentException("Please definer the param <" +name +">");
	}
	
	public static String getParameterAsString(String name, Map map)
	{
		// A value that is not a String, such as the START_BUILDLET entry, fails the cast with
		// ClassCastException.
		return (String)getParameter(name, map);
	}


}
