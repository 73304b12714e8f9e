/*
 * Unchecked exception for configuration problems, built from either a message or an underlying
 * cause.
 */
package de.lanritro.integration.util.config;

/**
 * Thrown when the X4 configuration can't be read or holds a wrong value.
 */
public class X4ConfigurationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public X4ConfigurationException(String message) {
		super(message);
	}

	public X4ConfigurationException(Throwable cause) {
		super(cause);
	}
}
