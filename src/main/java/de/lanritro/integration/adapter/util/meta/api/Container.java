package de.lanritro.integration.adapter.util.meta.api;

import java.util.Iterator;

/**
 * Container interface 
 * Container can hold a Record or other Containers.
 *
 */
public interface Container extends Entity {

	/**
	 * Get an iterator, to iterate over all Entity elements of this
	 * Container
	 * @return Iterator
	 */
	public abstract Iterator elements();

	
	/**
	 * Getter for the separator of this Container
	 * This separator will be used to separate Records or Columns
	 * @return String
	 */
	public abstract String getSeparator();
	
	
	/**
	 * Getter for the Order of the contained records of this container
	 * i.e. how the records are written to the file
	 * @return Order
	 */
	public abstract Order getOrder();

	
	/**
	 * Getter for the count of Columns of all Records of this container
	 * @return int
	 */
	public abstract int getColumnCount();
	
	
	/**
	 * Find entity by the given identifier
	 * @param identifier String
	 * @return Entity
	 */
	public abstract Entity findByIdentifier(String identifier);
	
}
