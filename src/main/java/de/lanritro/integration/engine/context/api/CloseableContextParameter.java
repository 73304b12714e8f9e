/*
 * Contract for context values that free a held resource when closed.
 */
package de.lanritro.integration.engine.context.api;

/**
 * A value in the engine context that holds a resource; the context closes it
 * when the engine ends.
 */
public interface CloseableContextParameter {

	public void close();
}
