/*
 * Creates a debug Session for the given process definition.
 */
package de.lanritro.integration.engine.debug.api;

public interface SessionBuilder {
    public Session buildSession( ProcessDefinition processDefinition);
}
