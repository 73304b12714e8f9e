package de.lanritro.integration.adapter.ccbook.writer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Iterator;

public class OutputHelper {
    private static byte space = ' ';

    /**
     * Writes an empty block (of the given length) into the stream
     * @param pOs
     * @param pLen
     * @throws java.io.IOException
     */
    public static void flushEmptyBlock(OutputStream pOs, int pLen) throws IOException{
        // Spaces are written as raw bytes, whatever the encoding. A negative length throws
        // NegativeArraySizeException.
        byte[] buff = new byte[pLen];
        Arrays.fill(buff, space);
        pOs.write(buff);
    }

    /**
     * takes the iterator pointing to collection of Processor Objects and calls their flush method
     * @param pIt Iterator
     * @param pOs OutputStream
     * @param pEncoding String
     * @throws IOException
     */
    public static void flush(Iterator pIt, OutputStream pOs, String pEncoding) throws IOException{
        while(pIt.hasNext()){
            // Every element must implement Processor. They are written in iterator order.
            Processor processor = (Processor)pIt.next();
            processor.flush(pOs, pEncoding);
        }
    }
}
