package de.lanritro.integration.util.x4documents;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes the content of an X4Document to a stream.
 */
public class X4DocumentSaver {

	private X4DocumentSaver() {
	}

	/**
	 * Writes the document's bytes to the stream and closes the stream.
	 */
	public static void save(X4Document doc, OutputStream out) throws IOException {
		try {
			InputStream in = doc.getAsInputStream();
			byte[] buff = new byte[4096];
			for (int n = in.read(buff); n >= 0; n = in.read(buff))
				out.write(buff, 0, n);
			in.close();
		} finally {
			out.close();
		}
	}
}
