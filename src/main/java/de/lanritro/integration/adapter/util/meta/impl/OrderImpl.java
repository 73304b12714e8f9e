/*
 * Holds a single fixed-or-loose flag: isLoose is always its negation, toString prints Fixed or
 * Loose, and the no-argument constructor leaves it loose.
 */
package de.lanritro.integration.adapter.util.meta.impl;

import de.lanritro.integration.adapter.util.meta.api.Order;

/**
 * <code>OrderImpl</code> stellt eine Implementation vom Interface
 * <code>Order</code>.
 * <p>
 * 
 */
public class OrderImpl implements Order
{
	private boolean fix = false;

	public OrderImpl()
	{
		super();
	}

	public OrderImpl(boolean fixed)
	{
		this();
		fix = fixed;
	}

	public boolean isFix()
	{
		return fix;
	}

	public boolean isLoose()
	{
		return !fix;
	}

	public void setFixed(boolean fixed)
	{
		fix = fixed;
	}

	public String toString()
	{
		if (fix)
		{
			return "Fixed";
		}
		else
		{
			return "Loose";
		}
	}
}
