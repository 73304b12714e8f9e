package de.lanritro.integration.util.id;

/**
 * impl.ID compares these strings for equality.
 */
public interface ID
{
	/**
	 * Implementations must provide the string representation of the ID.
	 */
	public String toString();
}
