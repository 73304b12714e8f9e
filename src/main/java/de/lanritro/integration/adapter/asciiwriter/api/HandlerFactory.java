package de.lanritro.integration.adapter.asciiwriter.api;

/**
 * Creates the handler for a descriptor entity.
 */
public interface HandlerFactory {

	/**
	 * @return the handler, or null if there is none for this kind of entity
	 */
	public Handler createHandler(Object descr);
}
