/*
 * Collects written characters as hex digits in a 4096-slot buffer and, each time it fills, decodes
 * it with Commons Codec Hex into the wrapped stream. Close decodes the remainder and then closes
 * the wrapped stream, so two written digits yield one output byte.
 */
package de.lanritro.integration.util.io.codecstreams;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.codec.binary.Hex;

/**
 * The <code>HexDecoderOutputStream</code> class implements a filter
 * estream which decodes hex encoded data.
 * 
 */
public class HexDecoderOutputStream  extends OutputStream{

  private OutputStream out = null;
  private static final int BUFF_SIZE=4096;
  private char [] buffer=new char [BUFF_SIZE];
  private int counter=0;


  /**
   * Constructor for <code>HexDecoderOutputStream<code>.
   *
   * @param os a OutputStream that receives the decoded bytes.
   */
  public  HexDecoderOutputStream (OutputStream os) {
    out=os;
  }

  public void write(int b) throws IOException {

    try {
      buffer[counter++]=(char)b;
      if (counter==buffer.length) {
          // The buffer length is even, so a full buffer holds whole digit pairs; a non-hex digit
          // makes decodeHex fail, which is rethrown as an IOException.
          out.write(Hex.decodeHex(buffer));
          counter=0;
      }
    }
    catch (Exception ex) {
        throw new IOException (ex.getClass().toString()+" : "+ex.getMessage());
    }
  }

  public void close() throws IOException {

     try {
        if (counter>0) {
            char [] locbuff=new char[counter];
            System.arraycopy(buffer,0,locbuff,0,counter);
            out.write(Hex.decodeHex(locbuff));

        }
        super.close();
     }catch (Exception ex) {
          throw new IOException (ex.getClass().toString()+" : "+ex.getMessage());
     }
     finally {
          // Runs even when the last decode fails, so the wrapped stream is closed in both cases.
          out.close();
     }
  }
}
