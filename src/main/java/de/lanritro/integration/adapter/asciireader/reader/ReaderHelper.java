/*
 * Skips prefix, suffix and separator bytes around a field by reading and discarding as many bytes
 * as the marker is long; the bytes read are never compared with the marker.
 */
package de.lanritro.integration.adapter.asciireader.reader;

import de.lanritro.integration.adapter.util.meta.api.Entity;

import java.io.IOException;
import java.io.InputStream;

public class ReaderHelper {
	
	public static void readSuffix (Entity entity, InputStream is) throws IOException {
		if (isValidString(entity.getSuffix())) {
			//suffix exists
			byte [] buff = new byte[entity.getSuffix().trim().length()];
			readFromStream(buff, is);
		}
	}
	
	
	public static void readPrefix (Entity entity, InputStream is) throws IOException {
		if (ReaderHelper.isValidString(entity.getPrefix())) {
			//prefix exists
			byte [] buff = new byte[entity.getPrefix().trim().length()];
			ReaderHelper.readFromStream(buff, is);
		}
	}
	
	public static void readSeparator (Entity entity, InputStream is) throws IOException {
		String separator = entity.getParent().getSeparator();
		if (separator != null && separator.trim().length() > 0) {
			// Unlike prefix and suffix, the separator's count uses the untrimmed string encoded
			// with the platform default charset, so ";" skips one byte.
			byte [] buff = new byte[separator.getBytes().length];
			is.read(buff);
		}
	}
	
	static boolean isValidString (String s) {
		if (s != null && s.trim().length() > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	static int readFromStream(byte[] buff, InputStream is)
	throws IOException {
		return is.read(buff);
	}

}
