package de.lanritro.integration.adapter.asciiwriter.api;

/**
 * Gives the type handler for a type name.
 */
public interface TypeHandlerRepository {

	/**
	 * @return the handler, or null if there is none for the type
	 */
	public TypeHandler getTypeHandler(String type);
}
