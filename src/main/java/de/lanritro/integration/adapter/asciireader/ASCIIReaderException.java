/*
 * Checked exception for read failures, built either from a message or by wrapping a cause, whose
 * toString then serves as the message.
 */
package de.lanritro.integration.adapter.asciireader;

/**
 * Thrown when the input can not be read according to the descriptor.
 */
public class ASCIIReaderException extends Exception {

	private static final long serialVersionUID = 1L;

	public ASCIIReaderException(String message) {
		super(message);
	}

	public ASCIIReaderException(Throwable cause) {
		super(cause);
	}
}
