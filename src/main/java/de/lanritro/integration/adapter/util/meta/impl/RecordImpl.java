/*
 * Adds an occurrence count to the container metadata, with -1 meaning unset.
 */
package de.lanritro.integration.adapter.util.meta.impl;

import de.lanritro.integration.adapter.util.meta.api.Record;

/**
 * <code>RecordImpl</code> stellt eine Implementation vom Interface
 * <code>Record</code>.
 * <p>
 * 
 */
public class RecordImpl extends ContainerImpl implements Record
{
	private int occurs = -1;

	public RecordImpl()
	{
		super();
	}

	public RecordImpl(int occurs)
	{
		this();
		this.occurs = occurs;
	}

	public int getOccurs()
	{
		return occurs;
	}

	public void setOccurs(int occurs)
	{
		this.occurs = occurs;
	}

	public String toString()
	{
		String s = super.toString();

		// Occurs is inserted just before the first '>' of the container text, so occurs 3 turns <R
		// a="1"> into <R a="1" Occurs="3">; text without any '>' gives index -1 and substring
		// throws.
		int indx = s.indexOf('>');

		StringBuffer sb = new StringBuffer();
		sb.append(s.substring(0, indx));

		if (occurs > -1)
		{
			sb.append(" Occurs=\"" + occurs + "\"");
		}
		else
		{
			sb.append(" Occurs=\"\"");
		}

		sb.append(s.substring(indx));

		return sb.toString();
	}
}
