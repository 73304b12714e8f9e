/*
 * An Error rather than an Exception, so catch (Exception) blocks don't swallow a missing
 * configuration.
 */
package de.lanritro.integration.util.config;

/**
 * Thrown when no X4 configuration can be created at all.
 */
public class X4ConfigurationError extends Error {

	private static final long serialVersionUID = 1L;

	public X4ConfigurationError(String message) {
		super(message);
	}
}
