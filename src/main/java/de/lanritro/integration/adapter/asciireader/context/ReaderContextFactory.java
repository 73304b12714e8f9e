/*
 * Static factory returning a new ReaderContextImpl on every call for the given container and
 * escape character, so no context is cached or shared between containers.
 */
package de.lanritro.integration.adapter.asciireader.context;

import de.lanritro.integration.adapter.util.meta.api.Container;

/**
 * Creates the reader context of a container.
 */
public class ReaderContextFactory {

	public static ReaderContext createContext(Container container, char escChar) {
		return new ReaderContextImpl(container, escChar);
	}
}
