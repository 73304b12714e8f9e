package de.lanritro.integration.util.io.codecstreams;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import org.apache.commons.codec.binary.Base64;

/**
 * The <code>Base64DecoderOutputStream</code> class implements a filter
 * estream which decodes the Base64 encoded data.
 * 
 */
public class Base64DecoderOutputStream extends OutputStream {
  
  private OutputStream out = null;
  private byte [] Quadruple= new byte[4];
  private int counter=0;
  private int chunkcounter=0;

  /**
   * Indexed by the unsigned byte value; the alphabet is ASCII, so only entries below 128 are ever
   * set, and 0xFF falls outside the table and is rejected by the length check in write.
   */
  private static final boolean isBase64Char[]=new boolean[255];
  
    /**
     * Base64 uses 6 bit nibbles called <I>hextets</I>. These are mapped onto
     * bytes which, for our purposes, have their high bits set to zero. This is
     * the mapping from hextet to byte.
     */
    /** Mapping table from 6-bit nibbles to Base64 characters */
    private static final byte[] ALPHABET = {
        (byte) 'A', (byte) 'B', (byte) 'C', (byte) 'D', (byte) 'E',
        (byte) 'F', (byte) 'G', (byte) 'H', (byte) 'I', (byte) 'J',
        (byte) 'K', (byte) 'L', (byte) 'M', (byte) 'N', (byte) 'O',
        (byte) 'P', (byte) 'Q', (byte) 'R', (byte) 'S', (byte) 'T',
        (byte) 'U', (byte) 'V', (byte) 'W', (byte) 'X', (byte) 'Y',
        (byte) 'Z', (byte) 'a', (byte) 'b', (byte) 'c', (byte) 'd',
        (byte) 'e', (byte) 'f', (byte) 'g', (byte) 'h', (byte) 'i',
        (byte) 'j', (byte) 'k', (byte) 'l', (byte) 'm', (byte) 'n',
        (byte) 'o', (byte) 'p', (byte) 'q', (byte) 'r', (byte) 's',
        (byte) 't', (byte) 'u', (byte) 'v', (byte) 'w', (byte) 'x',
        (byte) 'y', (byte) 'z', (byte) '0', (byte) '1', (byte) '2',
        (byte) '3', (byte) '4', (byte) '5', (byte) '6', (byte) '7',
        (byte) '8', (byte) '9', (byte) '+', (byte) '/', (byte) '='
    };

  static {
    Arrays.fill(isBase64Char,false);
    // The '=' padding character is marked too, so padding reaches the decoder instead of being
    // dropped like whitespace or line breaks.
    for (int i=0;i<ALPHABET.length;i++) isBase64Char[ALPHABET[i]]=true;
  }
  
  
  /**
   * Constructor for <code>Base64DecoderOutputStream<code>.
   *
   * @param os a OutputStream that receives the decoded bytes.
   */
  public  Base64DecoderOutputStream (OutputStream os) {
    super();
    out=os;

  }

  /**
   * Constructor for <code>Base64DecoderOutputStream<code>.
   *
   * @param os a OutputStream that receives the decoded bytes.
   *
   * @param isChunked flag if chunking is needed
   */
  public  Base64DecoderOutputStream (OutputStream os,boolean isChunked) {
    out=os;

  }
  
  

  /**
   * Do decoding and push all decoded bytes to underlying OutputStream.
   *
   * @param b is one <code>byte</code> for decoding and pushing,  
   * the parameter was declared as <code>int</code> to coude the signature of 
   * <code>OutputStream</code>
   *
   * @exception IOException throws the <code>IOException</code>
   */
  public void write(int b) throws IOException {

  // non-Base64 bytes (including bytes above 0x7F) are skipped
  int index=b & 0xFF;
  if  (index>=isBase64Char.length || !isBase64Char[index]) return;

  // Quadruple collects accepted characters only; between calls counter stays in 0..3.
  Quadruple[counter++]=(byte)b;
  chunkcounter++;

  if (counter==4) {
    // The counter is reset before decoding because the same array is reused for the next group.
    counter=0;
    // Four characters carry 24 bits, so a full group yields at most three bytes, and each '=' in
    // the group removes one.
    byte [] decoded=Base64.decodeBase64(Quadruple);
  
    out.write(decoded); // the base64 encoding is not streaming friendly!!!
  }
    
  }


  /**
   * Close operation calls close for underlying <code>OutputStream</code> and  
   * and do all final operation like appending of final trailing byte inside of decode.
   *
   * @exception IOException throws the <code>IOException</code>
   */
  public void close() throws IOException {

      // A trailing group of one to three characters is only decoded here, so output is incomplete
      // until close is called.
      if (counter>0) {
          byte [] encoded=new byte[counter];
          System.arraycopy(Quadruple,0,encoded,0,counter);
          byte [] decoded=Base64.decodeBase64(encoded);
          out.write(decoded);
      }
      out.close();
      super.close();
  }


}
