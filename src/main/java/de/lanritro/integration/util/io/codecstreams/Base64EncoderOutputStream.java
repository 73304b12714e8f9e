package de.lanritro.integration.util.io.codecstreams;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.codec.binary.Base64;

/**
 * The <code>Base64EncoderOutputStream</code> class implements a filter
 * estream which encodes the data.
 * 
 */
public class Base64EncoderOutputStream  extends OutputStream{

  private OutputStream out = null;
  private byte [] Triplet= new byte[3];
  private int tripletcounter=0;
  private boolean isChunked=false;
  private static final int CHUNK_SIZE=76;
  private static final byte [] CHUNK_SEPARATOR="\n".getBytes();
  private int chunkcounter=0;

  /**
   * Constructor for <code>Base64EncoderOutputStream<code>.
   *
   * @param os a OutputStream that receives the encoded bytes.
   */
  public  Base64EncoderOutputStream (OutputStream os) {
    super();
    out=os;

  }

  /**
   * Constructor for <code>Base64EncoderOutputStream<code>.
   *
   * @param os a OutputStream that receives the encoded bytes.
   *
   * @param isChunked flag if chunking is needed
   */
  public  Base64EncoderOutputStream (OutputStream os,boolean isChunked) {
    out=os;
    this.isChunked=isChunked;

  }


  /**
   * Do encoding and push all encoded bytes to underlying OutputStream.
   *
   * @param b is one <code>byte</code> for encoding and pushing,
   * the parameter was declared as <code>int</code> to coude the signature of
   * <code>OutputStream</code>
   *
   * @exception IOException throws the <code>IOException</code>
   */
  public void write(int b) throws IOException {

   Triplet[tripletcounter++]=(byte)b;
   chunkcounter++;

  // Every three input bytes become four Base64 characters.
  if (tripletcounter==3) {
    tripletcounter=0;
    byte [] encoded=Base64.encodeBase64(Triplet);
    out.write(encoded);
    // chunkcounter rises by one per input byte plus one per finished triplet, i.e. by 4 per 3
    // bytes, so it equals the number of characters written; 76 is reached after 19 triplets (57
    // input bytes).
    chunkcounter++;
  }


    // Because the counter only ever equals 4k, 4k+1 or 4k+2 and 76 is a multiple of 4, the
    // separator always lands between whole groups.
    if ((isChunked) && (chunkcounter==CHUNK_SIZE)) {
        out.write(CHUNK_SEPARATOR);
        chunkcounter=0;
    }


  }

  /**
   * Close operation calls close for underlying <code>OutputStream</code> and
   * and do all final operation like appending of final trailing byte inside of encode.
   *
   * @exception IOException throws the <code>IOException</code>
   */
  public void close() throws IOException{

    //works if we have few bytes to be flushed.
     if (tripletcounter>0) {
          // One or two leftover bytes are encoded with '=' padding to a final four-character
          // group.
          byte [] decoded=new byte[tripletcounter];
          System.arraycopy(Triplet,0,decoded,0,tripletcounter);
          byte [] encoded=Base64.encodeBase64(decoded);
          out.write(encoded);
      }
     super.close();
     out.close();
  }
}
