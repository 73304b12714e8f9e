/*
 * Checked exception with only a message, no cause, for the fw package.
 */
package de.lanritro.integration.adapter.jms.fw;

/**
 * Thrown by the JMS context helpers.
 */
public class JMSUtilException extends Exception {

	private static final long serialVersionUID = 1L;

	public JMSUtilException(String msg) {
		super(msg);
	}
}
