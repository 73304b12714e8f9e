/*
 * Checked exception, distinct from the java.lang class of the same simple name; its message is the
 * passed action.
 */
package de.lanritro.integration.adapter.exceptions;

/**
 * the adapter does not know the action; the message is the action name
 */
public class UnsupportedOperationException extends Exception {

	private static final long serialVersionUID = 6614925133480271853L;

	public UnsupportedOperationException(String action) {
		super(action);
	}
}
