package de.lanritro.integration.util.sax.common.id;

/**
 * Source of IDs.
 */
public interface IDGenerator
{
	/**
	 * Returns a new ID on every call.
	 */
	public ID nextID();
}
