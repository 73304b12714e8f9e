package de.lanritro.integration.adapter.fileconverter.common;

import java.io.IOException;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;
import sun.misc.CharacterDecoder;
import sun.misc.CharacterEncoder;
import sun.misc.UCDecoder;
import sun.misc.UCEncoder;
import sun.misc.UUDecoder;
import sun.misc.UUEncoder;

/**
 * Maps an encoding name ("base64", "uc" or "uu", case ignored) to the matching sun.misc encoder or
 * decoder.
 */
public class DeEncoder
{
	private static final String BASE64 = "base64";
	private static final String UC = "uc";
	private static final String UU = "uu";

	public static final String encode(byte[] ba, String type)
	{
		CharacterEncoder encoder = getEncoder(type);
		// A new encoder is created per call, so no state is shared between calls.
		return encoder.encode(ba);
	}

	public static final byte[] decode(String s, String type) throws IOException
	{
		CharacterDecoder decoder = getDecoder(type);
		// decodeBuffer declares IOException, which is passed on to the caller.
		return decoder.decodeBuffer(s);
	}

	private static final CharacterEncoder getEncoder(String type)
	{
		if (BASE64.equalsIgnoreCase(type))
		{
			return new BASE64Encoder();
		}

		if (UC.equalsIgnoreCase(type))
		{
			return new UCEncoder();
		}

		if (UU.equalsIgnoreCase(type))
		{
			return new UUEncoder();
		}
		// Any other name is rejected, null included, since equalsIgnoreCase(null) is false.
		throw new IllegalArgumentException("Unknown Encoding <" + type + ">");
	}

	private static final CharacterDecoder getDecoder(String type)
	{
		if (BASE64.equalsIgnoreCase(type))
		{
			return new BASE64Decoder();
		}

		if (UC.equalsIgnoreCase(type))
		{
			return new UCDecoder();
		}

		if (UU.equalsIgnoreCase(type))
		{
			return new UUDecoder();
		}
		throw new IllegalArgumentException("Unknown Encoding <" + type + ">");
	}
}
