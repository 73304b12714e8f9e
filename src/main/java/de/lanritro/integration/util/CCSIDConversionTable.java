/*
 * Two static Hashtables, filled once in the static initializer, translate between CCSID numbers
 * and charset names. A lookup by name first resolves the given name to the JDK's canonical charset
 * name, so any alias the JDK knows finds the same entry. A lookup by number falls back to a Cp
 * name.
 */
package de.lanritro.integration.util;

import java.nio.charset.Charset;
import java.util.Hashtable;

/**
 * Maps IBM coded character set ids (CCSID, as MQ messages carry them) to Java charset names and
 * back.
 */
public class CCSIDConversionTable {

	/**
	 * Keyed by the Integer CCSID; the value is the charset name as written in the table.
	 */
	private static final Hashtable ccsidToName = new Hashtable();
	/**
	 * Keyed by the upper-cased name; the value is the CCSID as a decimal String, which is what
	 * StringToCCSID returns.
	 */
	private static final Hashtable nameToCcsid = new Hashtable();

	static {
		add(37, "IBM037");
		add(273, "IBM273");
		add(277, "IBM277");
		add(278, "IBM278");
		add(280, "IBM280");
		add(284, "IBM284");
		add(285, "IBM285");
		add(297, "IBM297");
		add(367, "US-ASCII");
		add(437, "IBM437");
		add(500, "IBM500");
		add(819, "ISO-8859-1");
		add(850, "IBM850");
		add(852, "IBM852");
		add(912, "ISO-8859-2");
		add(923, "ISO-8859-15");
		add(1047, "IBM1047");
		add(1140, "IBM01140");
		add(1141, "IBM01141");
		add(1148, "IBM01148");
		add(1200, "UTF-16");
		add(1208, "UTF-8");
		add(1250, "windows-1250");
		add(1251, "windows-1251");
		add(1252, "windows-1252");
	}

	private static void add(int ccsid, String name) {
		ccsidToName.put(new Integer(ccsid), name);
		// The upper case here matches the upper-cased canonical name that StringToCCSID looks up.
		nameToCcsid.put(name.toUpperCase(), String.valueOf(ccsid));
	}

	/**
	 * @param encoding a Java or IANA charset name or alias, e.g. "UTF8", "Cp1252", "ISO-8859-1"
	 * @return the CCSID as a String, null for an unknown encoding
	 */
	public static String StringToCCSID(String encoding) {
		try {
			// E.g. "utf8" resolves to the canonical "UTF-8", which is the key for "1208". A
			// charset the JDK supports but the table lacks gives null.
			return (String) nameToCcsid.get(Charset.forName(encoding.trim()).name().toUpperCase());
		} catch (IllegalArgumentException e) {
			// Covers both illegal and unsupported charset names, whose exceptions are
			// IllegalArgumentException subclasses.
			return null;
		}
	}

	/**
	 * @return the Java charset name of the CCSID; for one not in the table the IBM code page
	 *         name "Cp" + ccsid
	 */
	public static String CCSIDToString(int ccsid) {
		String name = (String) ccsidToName.get(new Integer(ccsid));
		// E.g. 819 gives "ISO-8859-1" and 871 gives "Cp871", whether or not the JDK has such a
		// charset.
		return name != null ? name : "Cp" + ccsid;
	}
}
