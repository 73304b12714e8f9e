/*
 * Null-tolerant shallow array copies: a null input gives a fresh empty array, anything else a new
 * array of the same length filled by System.arraycopy.
 */
package de.lanritro.integration.adapter.httpadapter.util;

import de.lanritro.integration.adapter.httpadapter.headers.parameterparser.Header;

/**
 * Copies of the arrays a response hands out, so that no caller changes the response. A null
 * array gives an empty one.
 */
public class ArrayCopyUtil {

	private ArrayCopyUtil() {
	}

	public static Header[] prepareHeadersCopy(Header[] headers) {
		if (headers == null) {
			return new Header[0];
		}
		// The Header objects themselves are shared with the source; only the array is new.
		Header[] copy = new Header[headers.length];
		System.arraycopy(headers, 0, copy, 0, headers.length);
		return copy;
	}

	public static byte[] prepareContentCopy(byte[] content) {
		if (content == null) {
			return new byte[0];
		}
		byte[] copy = new byte[content.length];
		System.arraycopy(content, 0, copy, 0, content.length);
		return copy;
	}
}
