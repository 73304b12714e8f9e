package de.lanritro.integration.util.constraints;

/**
 * Tests whether a String is empty. Empty means there are no printable characters. '  ' and ' \n ' 
 * are defined as empty.
 */
public class CanNotBeEmptyStringConstraint implements Constraint
{
	public void validate(Object obj, String msg)
	{		
		// null also fails here, with IllegalArgumentException. Any object is checked through its
		// toString.
		if(obj == null || obj.toString().trim().length() == 0)
			throw new IllegalArgumentException("parameter is an empty string (" + msg + ").");
	}
}
