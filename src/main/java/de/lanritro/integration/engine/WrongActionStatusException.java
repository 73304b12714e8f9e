/*
 * Unchecked, message-only exception, so engine code can throw it without declaring it.
 */
package de.lanritro.integration.engine;

/**
 * Thrown when a condition refers to the status of an action that has no
 * valid status.
 */
public class WrongActionStatusException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public WrongActionStatusException(String message) {
		super(message);
	}
}
