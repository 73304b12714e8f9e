/*
 * Static base64 helpers over the JDK codec: decoding accepts wrapped input and reports bad input
 * as null, and encoding gives unwrapped text.
 */
package de.lanritro.integration.util;

import org.apache.log4j.Logger;

/**
 * Base64 helper with the calls of the public-domain "Base64" class the adapters use, written over
 * java.util.Base64. White space (line breaks of wrapped content) is skipped when decoding.
 */
public class Base64 {

	private static final Logger logger = Logger.getLogger(Base64.class);

	private Base64() {
	}

	/**
	 * @return the decoded bytes, or null if the text is no valid base64
	 */
	public static byte[] decode(String s) {
		try {
			// Every whitespace character is removed first, so text split into several lines
			// decodes as one block.
			return java.util.Base64.getDecoder().decode(s.replaceAll("\\s", ""));
		} catch (IllegalArgumentException e) {
			// The failure is only logged at debug level, so callers must check the result for
			// null.
			logger.debug("Bad base64 input: " + e.getMessage());
			return null;
		}
	}

	/**
	 * @return the bytes as base64 text in one line
	 */
	public static String encodeBytes(byte[] source) {
		return java.util.Base64.getEncoder().encodeToString(source);
	}
}
