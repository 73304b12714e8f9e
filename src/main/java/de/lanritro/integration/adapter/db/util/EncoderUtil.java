/*
 * Converts bytes to Base64 text and back using Commons Codec. Both directions throw
 * NullPointerException on null input instead of returning an empty result, so callers must check
 * for null first.
 */
package de.lanritro.integration.adapter.db.util;

import org.apache.commons.codec.binary.Base64;

public class EncoderUtil {
	
	public static String encode(byte[] buff) {
        if (buff == null)
            throw new NullPointerException(
                    "encode(byte[]) is called with null");
        return new String(Base64.encodeBase64(buff));
    }
	
	 public static byte[] decode(String s) {
	        if (s == null)
	            throw new NullPointerException(
	                    "decode(String) is called with null");
	        return Base64.decodeBase64(s.getBytes());
	 }
}
