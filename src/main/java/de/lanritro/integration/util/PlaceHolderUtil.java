/*
 * Expands ${KEY} placeholders with one pass over a StringBuffer for each map key.
 */
package de.lanritro.integration.util;

import java.util.Iterator;
import java.util.Map;

/**
 * Replaces the placeholders ${KEY} in a string by the values of the map, e.g.
 * "out_${PID}.xml" with PID=12 gives "out_12.xml". A placeholder whose key is
 * not in the map stays as it is.
 */
public class PlaceHolderUtil {

	private PlaceHolderUtil() {
	}

	public static String replace(String s, Map placeHolders) {
		// Null text, or text without "${", comes back unchanged, and the map is not read.
		if (s == null || s.indexOf("${") < 0)
			return s;
		StringBuffer sb = new StringBuffer(s);
		for (Iterator i = placeHolders.keySet().iterator(); i.hasNext();) {
			String key = (String) i.next();
			String placeHolder = "${" + key + "}";
			// A null map value is inserted as the text "null".
			String value = String.valueOf(placeHolders.get(key));
			// The next search starts after the inserted value, so a value that itself contains the
			// placeholder is not expanded again and the loop always ends.
			for (int idx = sb.indexOf(placeHolder); idx >= 0; idx = sb.indexOf(placeHolder, idx + value.length()))
				sb.replace(idx, idx + placeHolder.length(), value);
		}
		return sb.toString();
	}
}
