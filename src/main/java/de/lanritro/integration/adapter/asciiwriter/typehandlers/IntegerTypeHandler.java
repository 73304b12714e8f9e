/*
 * Formats a numeric value, given as ASCII bytes, into a fixed-width field described by the
 * column's length. A positive total length takes precedence: the value is right-aligned and
 * zero-padded, or cut to that width. Otherwise, positive pre- and post-dot lengths give a field of
 * pre+post digits with the dot dropped, the integer part right-aligned and the fraction
 * left-aligned. In both formatted cases any byte that is neither a digit nor '.' ends up as '0'.
 * With no usable length the input comes back unchanged.
 */
package de.lanritro.integration.adapter.asciiwriter.typehandlers;

import de.lanritro.integration.adapter.asciiwriter.api.ASCIIWriterException;
import de.lanritro.integration.adapter.asciiwriter.api.TypeHandler;
import de.lanritro.integration.adapter.util.meta.api.Column;
import de.lanritro.integration.logging.i18n.ResourceBundle;

import java.text.MessageFormat;

public class IntegerTypeHandler implements TypeHandler {
	/**
	 * Supplies the overflow message text, which is formatted with the offending input as its only
	 * argument.
	 */
	private static final ResourceBundle	bundle	= ResourceBundle
														.getInstance("de/lanritro/integration/general_bundle");

	public IntegerTypeHandler() {
		super();
	}

	/**
	 * @see de.lanritro.integration.adapter.asciiwriter.api.TypeHandler#handleType(byte[],
	 *      de.lanritro.integration.adapter.util.meta.api.Column)
	 */
	public byte[] handleType(final byte[] data, final Column descr)
			throws ASCIIWriterException {
		int totalLength = descr.getLength().getTotalLength();
		final int pre = descr.getLength().getPreDotLength();
		final int post = descr.getLength().getPostDotLength();

		if (totalLength > 0) {
			byte[] buffer = new byte[totalLength];

			// Example: total 5 and "42" give "00042". When the input is longer, only its first
			// totalLength bytes are kept, so surplus digits on the right are lost.
			if (totalLength > data.length) {
				System.arraycopy(data, 0, buffer, totalLength - data.length,
						data.length);

				for (int i = 0; i < (totalLength - data.length); i++) {
					buffer[i] = (byte) '0';
				}
			} else {
				System.arraycopy(data, 0, buffer, 0, totalLength);
			}

			// Example: "4a2" in width 3 becomes "402".
			for (int i = 0; i < buffer.length; i++) {
				if ((buffer[i] != '.') && (buffer[i] < '0' || buffer[i] > '9')) {
					buffer[i] = (byte) '0'; // default char
				}
			}

			return buffer;
		} else if (pre > 0 && post > 0) {
			// Example: <pre=3/dot/post=2>
			totalLength = pre + post;

			byte[] buffer = new byte[totalLength];

			int dot = -1;
			for (int i = 0; i < data.length; i++) {
				if (data[i] == '.') {
					dot = i;
					break;
				}
			}

			if (dot > -1) {
				// dot equals the number of integer digits, so more than pre of them cannot fit and
				// raise the overflow error.
				if ((pre) < (dot)) {
					throw new ASCIIWriterException(MessageFormat.format(bundle
							.getString("xadman_asciiwriter_integer_overflow"),
							new String(data)));
				}
				// right-align the integer part and pad it with leading zeros
				System.arraycopy(data, 0, buffer, (pre - dot), dot);
				for (int i = 0; i < pre - dot; i++) {
					buffer[i] = (byte) '0';
				}

				// Example with pre=3, post=2 and "12.5": "12" lands at indexes 1 and 2 after one
				// '0', then '5' and a padding '0' give "01250". Fraction digits beyond post are
				// dropped.
				int j = dot + 1;
				for (int i = pre; i < buffer.length; i++) {
					if (j < data.length) {
						buffer[i] = data[j];
						j++;
					} else {
						buffer[i] = (byte) '0'; // default char
					}
				}
			} else {
				// Without a dot the whole input is the integer part, e.g. pre=3, post=2 and "7"
				// become "00700".
				if (pre < data.length) {
					throw new ASCIIWriterException(MessageFormat.format(bundle.getString("xadman_asciiwriter_integer_overflow"),new String(data)));
				}
				System.arraycopy(data, 0, buffer, (pre - data.length),
						data.length);

				for (int i = 0; i < pre - data.length; i++) {
					buffer[i] = (byte) '0'; // default char
				}

				// Index pre is skipped here and still holds byte 0; the sweep below turns it into
				// '0'.
				for (int i = pre + 1; i < buffer.length; i++) {
					buffer[i] = (byte) '0'; // default char
				}
			}
			for (int i = 0; i < buffer.length; i++) {
				if ((buffer[i] != '.') && (buffer[i] < '0' || buffer[i] > '9')) {
					buffer[i] = (byte) '0'; // default char
				}
			}

			return buffer;
		} else {
			// Reached when there is no total length and not both parts are positive, even when one
			// part alone is set.
			return data;
		}
	}

}
