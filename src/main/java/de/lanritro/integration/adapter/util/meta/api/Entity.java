/*
 * Read-only view of one descriptor element: its id and name, how it is recognized (identifier) and
 * sized (length), its enclosing container, its prefix and suffix strings, and whether it is
 * mandatory.
 */
package de.lanritro.integration.adapter.util.meta.api;

/**
 * An element of a descriptor: Descriptor, Record or Column.
 *
 */
public interface Entity {

	public abstract String getId();

	public abstract String getName();

	/**
	 * Getter for the identifier, which tells the records of a container apart
	 * @return Identifier
	 */
	public abstract Identifier getIdentifier();

	public abstract Length getLength();

	/**
	 * Getter for the enclosing container, null for the Descriptor
	 * @return Container
	 */
	public abstract Container getParent();

	public abstract String getPrefix();

	public abstract String getSuffix();

	public abstract boolean isMandatory();
}
