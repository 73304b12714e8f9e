/*
 * Wraps an OutputStream so that report messages are printed as lines starting with "ConfigChecker:
 * ". Only write(byte[]) adds formatting; the offset and single-byte forms pass bytes through
 * unchanged.
 */
package de.lanritro.integration.util.validator;

import java.io.IOException;
import java.io.OutputStream;

public class PlainTextOutputStream extends OutputStream
{
  private OutputStream out;
  private boolean      DEBUG = false;

  public PlainTextOutputStream(OutputStream out)
  {
    this.out = out;
  }

  public PlainTextOutputStream(OutputStream out, boolean debug)
  {
    this(out);
    DEBUG = debug;
  }

  public void close() throws IOException
  {
    // Exceptions from flushing or closing the wrapped stream are swallowed, so close never reports
    // a failure.
    try
    {
      out.flush();
      out.close();
    }
    catch (Exception e)
    {
    }
    ;
  }

  public void flush() throws IOException
  {
    out.flush();
  }

  public void write(byte[] b, int off, int len) throws IOException
  {
    out.write(b, off, len);
  }

  public void write(byte[] b) throws IOException
  {
    // info messages are only written in debug mode
    if ( (!"Info: ".equals(new String(b, 0, 6))) || DEBUG)
    {
      out.write("ConfigChecker: ".getBytes());
      out.write(b);
      out.write("\n".getBytes());
    }
  }

  public void write(int b) throws IOException
  {
    out.write(b);
  }

}
