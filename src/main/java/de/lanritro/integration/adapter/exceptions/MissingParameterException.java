/*
 * Checked exception whose message is exactly the name passed to the constructor, with no cause
 * attached.
 */
package de.lanritro.integration.adapter.exceptions;

/**
 * a parameter an action needs is missing; the message is the bare parameter name
 */
public class MissingParameterException extends Exception {

	private static final long serialVersionUID = -3158202245296120546L;

	public MissingParameterException(String paramName) {
		super(paramName);
	}
}
