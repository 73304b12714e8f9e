package de.lanritro.integration.adapter.fileconverter.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;

import javax.mail.MessagingException;
import javax.mail.internet.MimeUtility;

/**
 * Maps an encoding name ("base64" or "uu", case ignored) to the matching coder: the MIME base64
 * coder of java.util.Base64 (lines of 76 characters) and javax.mail's uuencode. The sun.misc
 * coders are gone from the JDK; "uc" (sun.misc's UCEncoder format) has no coder left, and
 * nothing in the tree writes it, so it counts as unknown.
 */
public class DeEncoder
{
	private static final String BASE64 = "base64";
	private static final String UU = "uu";

	public static final String encode(byte[] ba, String type)
	{
		if (BASE64.equalsIgnoreCase(type))
		{
			return Base64.getMimeEncoder(76, System.getProperty("line.separator").getBytes()).encodeToString(ba);
		}

		if (UU.equalsIgnoreCase(type))
		{
			try
			{
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				OutputStream encoder = MimeUtility.encode(out, "uuencode");
				encoder.write(ba);
				encoder.close();
				return out.toString("US-ASCII");
			}
			catch (Exception e)
			{
				throw new IllegalStateException(e.toString());
			}
		}
		// Any other name is rejected, null included, since equalsIgnoreCase(null) is false.
		throw new IllegalArgumentException("Unknown Encoding <" + type + ">");
	}

	public static final byte[] decode(String s, String type) throws IOException
	{
		if (BASE64.equalsIgnoreCase(type))
		{
			try
			{
				return Base64.getMimeDecoder().decode(s);
			}
			catch (IllegalArgumentException e)
			{
				throw new IOException(e.getMessage());
			}
		}

		if (UU.equalsIgnoreCase(type))
		{
			try
			{
				InputStream decoder = MimeUtility.decode(new ByteArrayInputStream(s.getBytes("US-ASCII")), "uuencode");
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				for (int b = decoder.read(); b >= 0; b = decoder.read())
				{
					out.write(b);
				}
				return out.toByteArray();
			}
			catch (MessagingException e)
			{
				throw new IOException(e.getMessage());
			}
		}
		throw new IllegalArgumentException("Unknown Encoding <" + type + ">");
	}
}
