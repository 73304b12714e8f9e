/*
 * Matches a separator against a sliding window of the most recent bytes: add shifts one byte in,
 * isMatch compares the window with the separator byte by byte.
 */
package de.lanritro.integration.adapter.asciireader.reader.separator;

/**
 * Tells whether the bytes added last are the separator.
 */
public class SeparatorTester {

	private byte[] separator;

	/** the last bytes added, as many as the separator has */
	private byte[] window;

	/**
	 * Bytes added so far; isMatch stays false until at least as many bytes as the separator has
	 * were added.
	 */
	private int count = 0;

	public SeparatorTester(String separator) {
		this.separator = separator.getBytes();
		this.window = new byte[this.separator.length];
	}

	public void add(int b) {
		// With an empty separator nothing is stored, and isMatch then returns true, since count 0
		// is not below length 0.
		if (window.length == 0) {
			return;
		}
		// Drops the oldest byte; e.g. separator "\r\n": adding 'a', '\r', '\n' leaves the window
		// '\r','\n', which matches.
		System.arraycopy(window, 1, window, 0, window.length - 1);
		window[window.length - 1] = (byte) b;
		count++;
	}

	public boolean isMatch() {
		if (count < separator.length) {
			return false;
		}
		for (int i = 0; i < separator.length; i++) {
			if (window[i] != separator[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return the separator's length in bytes
	 */
	public int getLength() {
		return separator.length;
	}
}
