package de.lanritro.integration.util.ws.helper;

import java.util.Hashtable;
import java.util.Iterator;

public class MimeTypeRecognizer {

	public static Hashtable htMIMMEtypes = new Hashtable(); 

	static {
		htMIMMEtypes.put("", "application/pdf");
		htMIMMEtypes.put("", "image/jpeg");
		htMIMMEtypes.put("GIF8", "image/gif");
		htMIMMEtypes.put("", "image/bmp");
		htMIMMEtypes.put("", "video/mpeg");
		htMIMMEtypes.put("", "video/mpeg");
	}
	/** converts a byte to its unsigned integer equivalent */
	public static int unsignedByteToInt(byte b) {
		return (int) b & 0xFF;
	}

	/**
	 * MIME-String anhand von Magic String feststellen. Ist der Header bekannt, wird der MIMETYPE-String
	 * geliefert, sonst null. Ein 'x' im Magic String passt auf jedes Byte.
	 */
	public static String getMIMEtype(byte[] header) {
        Iterator i=htMIMMEtypes.keySet().iterator();
		String key=null;
		while (i.hasNext()) {
			boolean passed=true;
			key=(String)i.next();
			for (int idx=0;idx<key.length()-1;idx++) {
					int hval=unsignedByteToInt(header[idx]);
					if ((key.charAt(idx)=='x')||(hval==key.charAt(idx))) {
					}
					else {passed=false;break;}	
			}
			if (passed) return (String)htMIMMEtypes.get(key);
		}
		return null;
	}
}
