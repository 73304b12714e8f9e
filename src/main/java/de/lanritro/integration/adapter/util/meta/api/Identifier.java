/*
 * Read-only value holding an entity's identifier string together with its position and length.
 */
package de.lanritro.integration.adapter.util.meta.api;

/**
 * Identifier of an entity: the string, and where it stands in a record.
 *
 */
public interface Identifier {

	public abstract String getIdentifierString();

	public abstract int getLength();

	public abstract int getPosition();
}
