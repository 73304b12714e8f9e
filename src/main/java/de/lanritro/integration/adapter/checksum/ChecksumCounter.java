/*
 * Both methods open the file buffered, hand the stream to DigestAdapter and close it in finally,
 * so the file is released even if the digest throws.
 */
package de.lanritro.integration.adapter.checksum;

import de.lanritro.integration.adapter.digest.DigestAdapter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * CRC32 and Adler32 checksums of a file.
 */
public class ChecksumCounter {

	public static long doChecksumCRC(File file) throws Exception {
		// A missing or unreadable file throws FileNotFoundException here, before the try, so
		// nothing is left to close.
		InputStream is = new BufferedInputStream(new FileInputStream(file));
		try {
			return DigestAdapter.doChecksumCRC(is);
		} finally {
			is.close();
		}
	}

	public static long doChecksumAdler(File file) throws Exception {
		InputStream is = new BufferedInputStream(new FileInputStream(file));
		try {
			return DigestAdapter.doChecksumAdler(is);
		} finally {
			is.close();
		}
	}
}
