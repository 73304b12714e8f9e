/*
 * Checked exception for adapter failures; the wrapping constructor builds its message from the
 * cause's class and message and keeps the cause.
 */
package de.lanritro.integration.adapter.util.common;

public class AdapterException extends Exception {

	private static final long serialVersionUID = 8200389183787712969L;

	public AdapterException(String arg0) {
		super(arg0);
	}

	public AdapterException(Exception ex) {
		super("Exception: " + ex.getClass().toString() + " message: "
				+ ex.getMessage(), ex);
	}

}
