package de.lanritro.integration.util.constraints;

/**
 * Checks whether an object is an integer value (Integer, Long, Short, Byte) or a String
 * that can be parsed as an int. null and empty strings are rejected.
 */
public class NumberConstraint implements Constraint
{
	public void validate(Object obj, String msg)
	{
		new CanNotBeNullConstraint().validate(obj, msg);
		new CanNotBeEmptyStringConstraint().validate(obj, msg);
		
		if(obj instanceof String)
		{
			// Throws NumberFormatException, an IllegalArgumentException, for text outside int
			// range or with surrounding blanks. "3000000000" fails, though a Long of that value
			// passes.
			Integer.parseInt((String)obj);
			return;
		}
		else if (obj instanceof Integer || obj instanceof Long || obj instanceof Short || obj instanceof Byte)
			return;
			
		throw new IllegalArgumentException("parameter should be an integer value (" + msg + ")." );
	}
}
