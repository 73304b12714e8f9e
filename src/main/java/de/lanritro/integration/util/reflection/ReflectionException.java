/*
 * Checked exception for reflective field access failures, made from either a message or a cause.
 */
package de.lanritro.integration.util.reflection;

/**
 * Thrown when a field can't be read or set by reflection.
 */
public class ReflectionException extends Exception {

	private static final long serialVersionUID = 1L;

	public ReflectionException(String message) {
		super(message);
	}

	public ReflectionException(Throwable cause) {
		super(cause);
	}
}
