/*
 * Replaces the escape sequences backslash-n, backslash-r and backslash-t in a string with their
 * control characters and keeps every other backslash pair as written.
 */
package de.lanritro.integration.adapter;

import java.io.StringWriter;

public class EscapeSequenceReader {

    /**
     * For a, backslash, t, b the result is a, tab, b. A backslash followed by x stays as backslash
     * and x, and a lone trailing backslash is copied as it is, because escape mode starts only
     * when another character follows.
     */
    public static String readWithEscSequence(String s) throws Exception
    {
        char[] buff = s.toCharArray();
        StringWriter sw = new StringWriter();

        boolean escape = false;

        for (int i = 0; i < buff.length; i++)
        {
            if (buff[i] == '\\' && !escape && i < buff.length - 1)
                escape = true;
            else
                if (escape)
                {
                    escape = false;
                    switch (buff[i])
                    {
                    case 'n': sw.write('\n'); break;
                    case 'r': sw.write('\r'); break;
                    case 't': sw.write('\t'); break;

                    default:
                        sw.write(0x5C);
                        sw.write(buff[i]);
                    break;
                    }
                }
                else
                    sw.write(buff[i]);
        }
        
        return sw.toString();
    }
}
