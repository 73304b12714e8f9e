/*
 * Wraps the stream of an xstore document so that a missing document shows up as an IOException on
 * the first read or available call, not as a NullPointerException.
 */
package de.lanritro.integration.urlhandlers.xstore;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The stream of an xstore: URL. The repository client gives null when the
 * document can't be read; reading then fails with an IOException.
 */
public class InputStreamWrapper extends FilterInputStream {

	public InputStreamWrapper(InputStream in) {
		super(in);
	}

	/**
	 * Every reading method goes through here, so the null check sits in one place.
	 */
	private InputStream stream() throws IOException {
		if (in == null)
			throw new IOException("Document not found in the repository.");
		return in;
	}

	public int read() throws IOException {
		return stream().read();
	}

	public int read(byte[] b, int off, int len) throws IOException {
		return stream().read(b, off, len);
	}

	public int available() throws IOException {
		return stream().available();
	}

	/**
	 * Closing a wrapper around null does nothing, so a finally block can close it in either case.
	 */
	public void close() throws IOException {
		if (in != null)
			in.close();
	}
}
