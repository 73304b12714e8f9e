package de.lanritro.integration.util.constraints;

/**
 * Tests whether a object conforms with an implemented constraint. If ok, then return 
 * quitely. Otherwise throw the necessary exception. No return value.
 */
public interface Constraint
{
	/**
	 * Implementations put msg into the text of the exception they throw.
	 */
	public void validate(Object obj, String msg);
}
