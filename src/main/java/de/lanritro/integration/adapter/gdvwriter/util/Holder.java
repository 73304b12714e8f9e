/*
 * Container contract: add takes any untyped object, and toElementRegistry exposes what may go
 * inside as an ElementRegistry.
 */
package de.lanritro.integration.adapter.gdvwriter.util;

import de.lanritro.integration.adapter.gdvwriter.descriptor.ElementRegistry;

/**
 * Something that holds records and columns, of the descriptor or of the data read.
 */
public interface Holder {

	public void add(Object obj);

	/**
	 * @return the elements the descriptor allows inside, in definition order
	 */
	public ElementRegistry toElementRegistry();
}
