package de.lanritro.integration.util.x4documents;

import java.nio.charset.Charset;

/**
 * Helpers for MIME types and character encodings.
 */
public class MimeTypeUtils {

	private MimeTypeUtils() {
	}

	/**
	 * @return the IANA name of a Java encoding, e.g. "UTF8" gives "UTF-8"; an
	 *         unknown encoding is returned as it is
	 */
	public static String getIANAEncodingName(String javaEncoding) {
		try {
			return Charset.forName(javaEncoding).name();
		} catch (Exception e) {
			return javaEncoding;
		}
	}

	public static boolean isXML(String mime) {
		return mime != null && (mime.endsWith("/xml") || mime.endsWith("+xml"));
	}

	public static boolean isPlainTextOrHTML(String mime) {
		return "text/plain".equalsIgnoreCase(mime) || "text/html".equalsIgnoreCase(mime);
	}

	public static boolean isBinary(String mime) {
		return mime == null || !(mime.startsWith("text/") || isXML(mime));
	}
}
