/*
 * Static helpers for SAX handlers. A null or blank namespace counts as the default one, and a
 * non-blank "source" attribute, as ResultSet2XML writes it, overrides the local name as the
 * database object name.
 */
package de.lanritro.integration.adapter.db.sax;

import org.xml.sax.Attributes;

public class SAXHelper {
	public static boolean isDefaultNS(String namespaceURI) {
		if (namespaceURI == null || namespaceURI.trim().length() == 0)
			return true;
		else
			return false;
	}

	public static String getDBObjectName(String localName, Attributes atts) {
		if (atts != null && atts.getValue("source") != null
				&& atts.getValue("source").trim().length() > 0)
			return atts.getValue("source");
		return localName;
	}

	public static String getAttributeValue(Attributes atts, String attid) {
		if (atts != null && atts.getValue(attid) != null)
			return atts.getValue(attid);
		// Missing attributes or a null attribute set yield an empty string, never null.
		return "";
	}

}
