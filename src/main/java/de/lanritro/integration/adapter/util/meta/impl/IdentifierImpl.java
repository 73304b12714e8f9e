/*
 * Holds an identifier string together with its length and position, where -1 marks an unset number
 * and null an unset string. toString renders the three values as XML attribute text, which
 * EntityImpl.asXML places inside its tag.
 */
package de.lanritro.integration.adapter.util.meta.impl;

import de.lanritro.integration.adapter.util.meta.api.Identifier;

/**
 * <code>IdentifierImpl</code> stellt eine Implementation vom Interface
 * <code>Identifier</code>.
 * <p>
 * 
 */
public class IdentifierImpl implements Identifier
{

	private String identifierString = null;

	private int length = -1;

	private int position = -1;

	public IdentifierImpl()
	{
		super();
	}

	public IdentifierImpl(String identifierString, int length, int position)
	{
		this();
		this.identifierString = identifierString;
		this.length = length;
		this.position = position;
	}

	public String getIdentifierString()
	{
		return identifierString;
	}

	public void setIdentifierString(String identifierString)
	{
		this.identifierString = identifierString;
	}

	public int getLength()
	{
		return length;
	}

	public void setLength(int length)
	{
		this.length = length;
	}

	public int getPosition()
	{
		return position;
	}

	public void setPosition(int position)
	{
		this.position = position;
	}

	public String toString()
	{
		String s = "";
		if (identifierString != null)
		{
			s += "Identifier=\"" + getIdentifierString() + "\"";
		}
		else
		{
			s += "Identifier=\"\"";
		}

		// Any negative value counts as unset and prints an empty value, while 0 is printed:
		// position 0 and length 3 give IdentifierPos="0" IdentifierLength="3".
		if (position > -1)
		{
			s += " IdentifierPos=\"" + getPosition() + "\"";
		}
		else
		{
			s += " IdentifierPos=\"\"";
		}

		if (length > -1)
		{
			s += " IdentifierLength=\"" + getLength() + "\"";
		}
		else
		{
			s += " IdentifierLength=\"\"";
		}

		return s;
	}
}
