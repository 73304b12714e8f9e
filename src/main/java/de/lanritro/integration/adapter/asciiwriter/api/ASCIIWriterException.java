/*
 * Checked exception for write failures; it carries only a message and has no constructor taking a
 * cause.
 */
package de.lanritro.integration.adapter.asciiwriter.api;

/**
 * Thrown when the input can not be written according to the descriptor.
 */
public class ASCIIWriterException extends Exception {

	private static final long serialVersionUID = 1L;

	public ASCIIWriterException(String message) {
		super(message);
	}
}
