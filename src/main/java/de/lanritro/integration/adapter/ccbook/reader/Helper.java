/*
 * Package-private helper that copies its input without any CR or LF byte, wherever they occur,
 * including inside a record's data.
 */
package de.lanritro.integration.adapter.ccbook.reader;

import java.io.ByteArrayOutputStream;

/**
 * Prepares the input of the reader.
 */
class Helper {

	/**
	 * Removes the line breaks (CR, LF) between the records, so the records follow each other as
	 * the descriptor lays them out.
	 */
	static byte[] prepareData(byte[] data) {
		// The input length is the upper bound, since bytes are only dropped; e.g. "AB\r\nCD" gives
		// "ABCD", and an empty array gives an empty one.
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
		for (int i = 0; i < data.length; i++) {
			if (data[i] != '\r' && data[i] != '\n') {
				out.write(data[i]);
			}
		}
		return out.toByteArray();
	}
}
