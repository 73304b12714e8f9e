package de.lanritro.integration.util;

/**
 * Keeps only the characters XML 1.0 allows (#x9, #xA, #xD, #x20-#xD7FF, #xE000-#xFFFD,
 * #x10000-#x10FFFF), so that a text can go into an XML document.
 */
public class XML10Support {

	private XML10Support() {
	}

	/**
	 * @return the text without the characters XML 1.0 forbids, e.g. "a\u0001b" gives "ab"; null
	 *         stays null
	 */
	public static String filterToValidXmlString(String s) {
		if (s == null)
			return null;
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); ) {
			int c = s.codePointAt(i);
			if (c == 0x9 || c == 0xA || c == 0xD || (c >= 0x20 && c <= 0xD7FF) || (c >= 0xE000 && c <= 0xFFFD)
					|| (c >= 0x10000 && c <= 0x10FFFF))
				sb.appendCodePoint(c);
			i += Character.charCount(c);
		}
		return sb.toString();
	}
}
