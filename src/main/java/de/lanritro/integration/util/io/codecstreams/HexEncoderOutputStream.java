/*
 * Buffers written bytes in 4096 slots and turns each full buffer into hex digits with Commons
 * Codec Hex, writing them one by one to the wrapped stream. Close encodes the leftover bytes and
 * then closes it.
 */
package de.lanritro.integration.util.io.codecstreams;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.codec.binary.Hex;

/**
 * The <code>HexEncoderOutputStream</code> class implements a filter
 * estream which encodes the data.
 * 
 */
public class HexEncoderOutputStream  extends OutputStream{

  private OutputStream out = null;
  private static final int BUFF_SIZE=4096;
  private byte [] buffer=new byte [BUFF_SIZE];
  private int counter=0;


  /**
   * Constructor for <code>HexEncoderOutputStream<code>.
   *
   * @param os a OutputStream that receives the encoded bytes.
   */
  public  HexEncoderOutputStream (OutputStream os) {
    out=os;
  }

  public void write(int b) throws IOException {


    buffer[counter++]=(byte)b;
      if (counter==buffer.length) {
          char [] encoded=Hex.encodeHex(buffer);
          // Each byte gives two digits, so a full buffer writes 8192 chars; hex digits are ASCII,
          // so write(int) keeping the low eight bits loses nothing.
          for (int i=0;i<encoded.length;i++) out.write(encoded[i]);
          counter=0;
      }
    }


  public void close() throws IOException {


        if (counter>0) {
            // Copying only counter bytes keeps older buffer content out of the last chunk.
            byte [] locbuff=new byte[counter];
            System.arraycopy(buffer,0,locbuff,0,counter);
            char [] encoded=Hex.encodeHex(locbuff);
            for (int i=0;i<encoded.length;i++) out.write(encoded[i]);
        }
        super.close();
        out.close();
     
  }
}
