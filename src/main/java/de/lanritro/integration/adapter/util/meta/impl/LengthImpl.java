/*
 * Holds a field length either as one total or as digit counts before and after a decimal point,
 * with -1 meaning unset. toString chooses which form to print.
 */
package de.lanritro.integration.adapter.util.meta.impl;

import de.lanritro.integration.adapter.util.meta.api.Length;

/**
 * <code>LengthImpl</code> stellt eine Implementation vom Interface
 * <code>Length</code>.
 * <p>
 * 
 */
public class LengthImpl implements Length
{
	private int totalLength = -1;

	private int preDotLength = -1;

	private int postDotLength = -1;

	public LengthImpl()
	{
		super();
	}

	public LengthImpl(int totalLength, int preDotLength, int posDotLength)
	{
		this();
		this.totalLength = totalLength;
		this.preDotLength = preDotLength;
		this.postDotLength = posDotLength;
	}

	public int getPostDotLength()
	{
		return postDotLength;
	}

	public void setPostDotLength(int postDotLength)
	{
		this.postDotLength = postDotLength;
	}

	public int getPreDotLength()
	{
		return preDotLength;
	}

	public void setPreDotLength(int preDotLength)
	{
		this.preDotLength = preDotLength;
	}

	public int getTotalLength()
	{
		return totalLength;
	}

	public void setTotalLength(int totalLength)
	{
		this.totalLength = totalLength;
	}

	public String toString()
	{
		// A positive total takes precedence: (10, 5, 2) prints 10. A total of 0 or less falls
		// through, so (0, 5, 2) prints 5.2. With no pre-dot length either, the result is empty.
		if (totalLength > 0)
		{
			return "" + totalLength;
		}

		else if (preDotLength > -1)
		{
			return preDotLength + "." + postDotLength;
		}

		else
		{
			return "";
		}
	}
}
