/*
 * Wraps an OutputStream so that prefixed report messages form one XML document. The constructor
 * writes the declaration and the opening config_check tag. write(byte[]) wraps each message in an
 * error, warning or info element chosen by its prefix, and close writes the closing tag, so close
 * has to be called for the document to be complete. Bytes sent through the other write overloads
 * go out unchanged.
 */
package de.lanritro.integration.util.validator;

import java.io.IOException;
import java.io.OutputStream;

public class XMLOutputStream extends OutputStream
{
  private OutputStream out;
  private boolean      DEBUG = false;

  public XMLOutputStream(OutputStream out)
  {
    this.out = out;
    // Failures while writing the header are ignored, so a broken stream shows up only on later
    // writes.
    try
    {
      // initialize xml file
      out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n".getBytes());
      out.write("<config_check>\n".getBytes());

    }
    catch (Exception e)
    {
    }
    ;
  }

  public XMLOutputStream(OutputStream out, boolean debug)
  {
    this(out);
    DEBUG = debug;
  }

  public void close() throws IOException
  {
    try
    {
      // close xml file
      out.write("</config_check>".getBytes());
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
    // The prefix is stripped by its byte length: "Error: x" becomes "\t<error>x</error>\n". A
    // message shorter than 7 bytes throws here. A non-error message shorter than 9 bytes throws at
    // the warning check.
    if ("Error: ".equals(new String(b, 0, 7)))
    {
      // errors
      out.write("\t<error>".getBytes());
      out.write( (new String(b, 7, b.length - 7)).getBytes());
      out.write("</error>\n".getBytes());
    }
    else if ("Warning: ".equals(new String(b, 0, 9)))
    {
      // warnings
      out.write("\t<warning>".getBytes());
      out.write( (new String(b, 9, b.length - 9)).getBytes());
      out.write("</warning>\n".getBytes());
    }
    else if (DEBUG)
    {
      // info or others
      out.write("\t<info>".getBytes());
      out.write( (new String(b, 6, b.length - 6)).getBytes());
      out.write("</info>\n".getBytes());
    }
  }

  public void write(int b) throws IOException
  {
    out.write(b);
  }

}
