/*
 * Contract for objects that hand out an ID on each nextID call.
 */
package de.lanritro.integration.util.id;

public interface IDGenerator
{
	public ID nextID();
}
