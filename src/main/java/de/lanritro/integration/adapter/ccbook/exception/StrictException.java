/*
 * Checked exception built only from a message; it has no constructor taking a cause.
 */
package de.lanritro.integration.adapter.ccbook.exception;

/**
 * Thrown when the data does not fit the descriptor; in strict mode it ends the reading.
 */
public class StrictException extends Exception {

	private static final long serialVersionUID = 1L;

	public StrictException(String message) {
		super(message);
	}
}
