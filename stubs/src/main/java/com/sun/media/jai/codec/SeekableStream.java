/* Stand-in for com.sun.media.jai.codec.SeekableStream of Java Advanced Imaging (JAI), which no Maven registry serves: a small working replacement holding only the members the project calls, here a stream over the bytes read into memory. */
package com.sun.media.jai.codec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that can go back to any position: {@link #wrapInputStream} reads the stream it
 * wraps into memory.
 */
public class SeekableStream extends InputStream {

	private final byte[] data;

	private int pointer = 0;

	private SeekableStream(byte[] data) {
		this.data = data;
	}

	/**
	 * @param canSeekBackwards JAI's choice between a forward-only and a caching stream; this one
	 *            always can go back
	 */
	public static SeekableStream wrapInputStream(InputStream is, boolean canSeekBackwards) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads the whole wrapped stream into memory before returning, while JAI's caching
			// streams read from it only as far as reads and seeks require.
			for (int n = is.read(buffer); n >= 0; n = is.read(buffer))
				out.write(buffer, 0, n);
			return new SeekableStream(out.toByteArray());
		} catch (IOException e) {
			// JAI's wrapInputStream declares no exception either
			throw new IllegalArgumentException(e.toString());
		}
	}

	public int read() {
		return pointer < data.length ? data[pointer++] & 0xff : -1;
	}

	public long getFilePointer() {
		return pointer;
	}

	public void seek(long pos) throws IOException {
		if (pos < 0 || pos > data.length)
			throw new IOException("seek to " + pos + " outside 0.." + data.length);
		pointer = (int) pos;
	}

	/** @return all bytes of the stream, from position 0 */
	byte[] bytes() {
		return data;
	}
}
