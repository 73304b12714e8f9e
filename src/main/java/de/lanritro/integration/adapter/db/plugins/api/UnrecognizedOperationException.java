/*
 * Checked exception carrying only a message, for an operation that is not recognized.
 */
package de.lanritro.integration.adapter.db.plugins.api;

public class UnrecognizedOperationException extends Exception {

	private static final long serialVersionUID = -8917623670350385347L;

	public UnrecognizedOperationException(String msg)
	{
		super(msg);
	}

}
