package de.lanritro.integration.engine.debug.api;

import java.util.Hashtable;
import java.util.Iterator;

public class MimeTypeRecognizer
{

    /**
     * hashtable of mime types (key=search key, value=MIME type)
     */
    public static Hashtable htMIMMEtypes = new Hashtable();

    static
    {
        htMIMMEtypes.put("", "application/pdf");
        htMIMMEtypes.put("", "image/jpeg");
        htMIMMEtypes.put("\u0047\u0049\u0046\u0038", "image/gif");
        htMIMMEtypes.put("", "image/bmp");
        htMIMMEtypes.put("", "video/mpeg");
        htMIMMEtypes.put("", "video/mpeg");
    }

    public static int unsignedByteToInt(byte b)
    {
        return (int)b&0xFF;
    }


    /**
     * get the mime type of the document, or null if no search key matches
     * @param header
     */
    public static String getMIMEtype(byte[] header)
    {
        // iterate mime types and iterate characters
        Iterator i = htMIMMEtypes.keySet().iterator();
        String key = null;
        while (i.hasNext())
        {
            boolean passed = true;
            key = (String) i.next();
            for (int idx = 0; idx < key.length() - 1; idx++)
            {
                int hval = unsignedByteToInt(header[idx]);
                if (key.charAt(idx) != 'x')
                {
                    if (hval != key.charAt(idx))
                    {
                        passed = false;
                        break;
                    }
                }
            }
            if (passed) return (String) htMIMMEtypes.get(key);
        }
        return null;
    }

}
