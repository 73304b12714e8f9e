/*
 * Parses and holds a column width split at a decimal dot into the digits before it and the digits
 * after it.
 */
package de.lanritro.integration.adapter.util.descriptor;

public class ColumnLength {
	private int beforeDotLength;
	private int afterDotLength;

	/**
	 * The part after the dot stays 0.
	 */
	public ColumnLength(int length) {
		beforeDotLength = length;
	}

	public ColumnLength(int beforeLength, int afterLength) {
		beforeDotLength = beforeLength;
		afterDotLength = afterLength;
	}

	/**
	 * Blank input gives 0 and 0. Otherwise the text is not trimmed, so " 12" makes parseInt throw
	 * NumberFormatException, as does any non-digit part.
	 */
	public ColumnLength(String length) {
		if (length == null)
			throw new java.lang.NullPointerException("length is null");

		if (length.trim().length() == 0) {
			beforeDotLength = 0;
			afterDotLength = 0;
			return;
		}

		// "12" --> 12 + 0
		// "12." --> 12 + 0
		// ".3" --> 0 + 3
		// "12.3" --> 12 + 3

		int dotPos = length.indexOf(".");
		if (dotPos < 0) {
			beforeDotLength = Integer.parseInt(length);
			afterDotLength = 0;
		} else if (dotPos == (length.length() - 1)) {
			beforeDotLength = Integer.parseInt(length.substring(0, dotPos));
			afterDotLength = 0;
		} else if (dotPos == 0) {
			beforeDotLength = 0;
			afterDotLength = Integer.parseInt(length.substring(1));
		} else {
			beforeDotLength = Integer.parseInt(length.substring(0, dotPos));
			afterDotLength = Integer.parseInt(length.substring(dotPos + 1));

		}

	}

	/*
	 * returns the length before the dot
	 */
	public int getLength() {
		return beforeDotLength;
	}

	public int getAfterDotLength() {
		return afterDotLength;
	}

	/**
	 * For "12.3" this gives 12 + 3 = 15.
	 */
	public int getTotalLength() {
		return beforeDotLength + afterDotLength;
	}

}
