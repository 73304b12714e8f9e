/*
 * Checked exception with a message only, for misuse of the JMS context.
 */
package de.lanritro.integration.adapter.jms.fw;

/**
 * Thrown when the JMS context is used against its messaging model or direction, or a looked-up object has the wrong type.
 */
public class ContextException extends Exception {

	private static final long serialVersionUID = 1L;

	public ContextException(String msg) {
		super(msg);
	}
}
