/*
 * Static helper that escapes the five XML special characters.
 */
package de.lanritro.integration.logging.util.string;

/**
 * Escapes strings for XML.
 */
public class StringEscapeUtils {

	/**
	 * Private, so no instances are made; the class has only static members.
	 */
	private StringEscapeUtils() {
	}

	/**
	 * Replaces the characters &amp; &lt; &gt; &quot; and ' by their XML
	 * entities.
	 */
	public static String escapeXml(String s) {
		// Null passes through as null, and an empty string gives an empty string.
		if (s == null)
			return null;
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
