/*
 * Fits a text value into a fixed-width field given by the column's total length, left-aligned:
 * shorter input is padded with blanks on the right and longer input is cut at that width, e.g.
 * "ab" in width 5 becomes "ab   ". A length of zero or less returns the input as is.
 */
package de.lanritro.integration.adapter.asciiwriter.typehandlers;

import de.lanritro.integration.adapter.asciiwriter.api.TypeHandler;
import de.lanritro.integration.adapter.util.meta.api.Column;

public class StringTypeHandler implements TypeHandler {

	public StringTypeHandler() {
		super();
	}

	/**
	 * @see de.lanritro.integration.adapter.asciiwriter.api.TypeHandler#handleType(byte[],
	 *      de.lanritro.integration.adapter.util.meta.api.Column)
	 */
	public byte[] handleType(final byte[] data, final Column descr) {
		final int length = descr.getLength().getTotalLength();

		if (length > 0) {
			byte[] buffer = new byte[length];

			if (length > data.length) {
				System.arraycopy(data, 0, buffer, 0, data.length);

				// pad the remaining cell content with blanks
				for (int i = data.length; i < buffer.length; i++) {
					buffer[i] = (byte) ' ';
				}

			} else {
				System.arraycopy(data, 0, buffer, 0, length);
			}

			return buffer;
		} else {
			return data;
		}
	}

}
