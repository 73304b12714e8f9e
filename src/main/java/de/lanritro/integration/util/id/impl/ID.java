package de.lanritro.integration.util.id.impl;

import java.io.Serializable;

/**
 * This class implements the ID interface based on a long value.
 */
public class ID implements de.lanritro.integration.util.id.ID, Serializable
{	
	private static final long serialVersionUID = 3240694977595602604L;
	private long id;
	
	/**
	 * Package-private, so only classes in this package create IDs.
	 */
	ID(long id) 
	{
		this.id = id;
	}	
	
	/**
	 * Returns true if equal.
	 * 
	 * @param obj
	 * @return true if equal
	 */
	public boolean equals(Object obj)
	{
		// Equality goes by string form, so any ID implementation with the same text counts as
		// equal.
		if(obj instanceof de.lanritro.integration.util.id.ID)
            return obj.toString().equals(toString());
           
		return false;
	}
	
	/**
	 * Returns a hash code consistent with equals.
	 * 
	 * @return hash code of the string form
	 */
	public int hashCode()
	{
		return toString().hashCode();
	}
	
	/**
	 * Returns a String representation or the object.
	 * 
	 * @see java.lang.Object#toString()
	 * @return  a unique id
	 */
	public String toString()
	{
		return String.valueOf(id);
	}
}
