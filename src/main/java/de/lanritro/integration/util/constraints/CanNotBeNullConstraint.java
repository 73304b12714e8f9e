package de.lanritro.integration.util.constraints;

/**
 * Tests whether an object is null and, if so, throws a NullPointerException.
 */
public class CanNotBeNullConstraint implements Constraint
{
	public void validate(Object obj, String msg)
	{
		// Unlike the empty-string check, null raises NullPointerException here.
		if(obj == null)
			throw new NullPointerException("parameter is null (" + msg + ").");
	}
}
