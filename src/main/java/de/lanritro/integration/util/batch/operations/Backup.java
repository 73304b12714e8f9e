/*
 * Operation that makes a byte-for-byte copy of each file it is applied to, in 4 KB chunks.
 */
package de.lanritro.integration.util.batch.operations;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a file X to X.bak, replacing an older backup; RestoreBackup puts it back.
 */
public class Backup implements Operation {

	public void apply(File file) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(file);
			out = new FileOutputStream(file.getAbsolutePath() + ".bak");
			byte[] buffer = new byte[4096];
			int c;
			while ((c = in.read(buffer, 0, buffer.length)) != -1)
				out.write(buffer, 0, c);
		} catch (IOException e) {
			// Errors are only printed, so apply never throws to its caller.
			e.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * This operation gives no summary text.
	 */
	public String summary() {
		return "";
	}
}
