/*
 * Checked exception with a message only, for the framework's message reader.
 */
package de.lanritro.integration.adapter.jms.fw;

/**
 * Thrown for a JMS message type the reader can't read.
 */
public class UnknownMessageTypeException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnknownMessageTypeException(String msg) {
		super(msg);
	}
}
