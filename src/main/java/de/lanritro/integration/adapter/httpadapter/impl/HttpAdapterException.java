/*
 * Its only constructor takes a message and a cause exception and passes both on to Exception.
 */
package de.lanritro.integration.adapter.httpadapter.impl;

/**
 * Wraps every failure of a http interaction.
 */
public class HttpAdapterException extends Exception {

	private static final long serialVersionUID = -2946514370283562713L;

	public HttpAdapterException(String message, Exception cause) {
		super(message, cause);
	}
}
