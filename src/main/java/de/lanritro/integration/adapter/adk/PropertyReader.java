/*
 * Copies the five adk.* keys from a parameter table into a Properties object, keeping only the
 * entries whose value is a non-blank String.
 */
package de.lanritro.integration.adapter.adk;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

public class PropertyReader {

	public static final String AUTHOR = "adk.author";
	public static final String ADAPTERTYPE = "adk.adaptertype";
	public static final String CLASSNAME = "adk.classname";
	public static final String PACKAGE = "adk.package";
	public static final String DESTFOLDER = "adk.destinationfolder";

	public static List propIds = new Vector(); 

	static {
		propIds.add(AUTHOR);
		propIds.add(ADAPTERTYPE);
		propIds.add(CLASSNAME);
		propIds.add(PACKAGE);
		propIds.add(DESTFOLDER);
	}
	
	public static Properties readADKProperties(Hashtable params) {
		Properties props = new Properties();
		Iterator it = propIds.iterator();
		while (it.hasNext()) {
			String id = (String)it.next();
			// Null or whitespace-only values are left out, so the caller sees them as absent; a
			// value that is not a String throws ClassCastException here.
			if (params.containsKey(id) &&
					params.get(id)!=null &&
					((String)params.get(id)).trim().length()>0
					) {
				props.put(id, params.get(id));
			}
		}
		return props;
	}
}
