/*
 * Serves bytes from an in-memory array as an InputStream, tagged with a type string, and can be
 * saved and restored through Externalizable. pos is the index of the next byte, and count is the
 * array length set at construction.
 */
package de.lanritro.integration.util;

import de.lanritro.integration.logging.LogHelper;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class iXInputStream extends InputStream implements Externalizable {

	private static final long serialVersionUID = 8341632386409924793L;

	private byte buff[];
	private int count;
	private int pos;
	private String type = "NOT_DEFINED";

	/** Creates a new instance of iXInputStream */
	public iXInputStream()
	{
		super();
	}

	public iXInputStream(byte buff[])
	{
		this.buff = buff;
		count = buff.length;
		pos = 0;
	}

	public iXInputStream(byte buff[], String type)
	{
		this.buff = buff;
		count = buff.length;
		pos = 0;
		this.type = type; 
	}


	/**
	 * Reports the number of bytes left to read from pos.
	 */
	public final int available()
	{
		return count - pos;
	}

	/**
	 * Masking with 0xff turns a stored byte -1 into 255, so -1 is returned only at the end of the
	 * array. Any exception is logged and rethrown as an IOException.
	 */
	public final int read()
		throws IOException
	{
		try
		{
			int ret = 0;
			if(pos == buff.length)
				ret = -1;
			else
				ret = buff[pos++] & 0xff;
			return ret;
		}
		catch(Exception e)
		{
			LogHelper.generalError(e);
			throw new IOException("");
		}
	}

	public void reset()
	{
		pos = 0;
	}

	/**
	 * Closing only rewinds to the start, so the same stream can be read again afterwards.
	 */
	public void close()
	{
		reset();
	}

	public final void writeExternal(ObjectOutput out)
		throws IOException
	{
		try
		{
			// The leading byte and the field order must match readExternal. Failures are logged,
			// then thrown.
			out.writeByte(0);
			out.writeObject(type);
			out.writeInt(count);
			out.writeInt(pos);
			out.writeObject(buff);
		}
		catch(Exception e)
		{
			LogHelper.generalError(e);
			throw new IOException(e.toString());
		}
	}

	public final void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException
	{
		try
		{
			// The leading byte written by writeExternal is read and discarded.
			in.readByte();
			type = (String)(in.readObject());
			count = in.readInt();
			pos = in.readInt();
			buff = (byte[])in.readObject();
		}
		catch(Exception e)
		{
			LogHelper.generalError(e);
			throw new IOException(e.toString());
		}
	}
	
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}

}
