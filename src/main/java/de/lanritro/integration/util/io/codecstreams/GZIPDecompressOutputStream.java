/*
 * Collects the compressed bytes in memory and decompresses them in one go on close. Nothing
 * reaches the target stream before close, so flush has no effect, and the whole compressed input
 * must fit in memory.
 */
package de.lanritro.integration.util.io.codecstreams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

/**
 * The <code>GZIPDecompressOutputStream</code> class implements a filter
 * stream which decompresses gzip data. The compressed bytes are collected and
 * written decompressed to the underlying stream on close.
 */
public class GZIPDecompressOutputStream extends OutputStream {

  private OutputStream out = null;
  private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

  /**
   * Constructor for <code>GZIPDecompressOutputStream<code>.
   *
   * @param os a OutputStream that receives the decompressed bytes.
   */
  public GZIPDecompressOutputStream(OutputStream os) {
    out = os;
  }

  public void write(int b) throws IOException {
    buffer.write(b);
  }

  public void write(byte[] b, int off, int len) throws IOException {
    buffer.write(b, off, len);
  }

  public void close() throws IOException {
    try {
      // Input that is not gzip data makes this throw an IOException, and the finally block still
      // closes the target.
      GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(buffer.toByteArray()));
      byte[] buff = new byte[4096];
      int l;
      while ((l = in.read(buff)) != -1) {
        out.write(buff, 0, l);
      }
      super.close();
    }
    finally {
      // The target is closed here, so the caller must not write to it afterwards.
      out.close();
    }
  }
}
