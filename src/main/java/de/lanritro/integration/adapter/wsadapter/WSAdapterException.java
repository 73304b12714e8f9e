/*
 * Checked exception for web service adapter failures. The constructor that takes an exception
 * copies only its message, so that exception is not kept as the cause.
 */
package de.lanritro.integration.adapter.wsadapter;

/**
 * Checked Exception for WebService Adapter.
 */
public class WSAdapterException extends Exception {
	private static final long serialVersionUID = 6468530959121914572L;

	/**
	 * Class constructor.
	 * @param ex  exception whose message is taken over.
	 */
	public WSAdapterException(Exception ex) {
		super(ex.getMessage());
	}

	/**
	 * Class constructor.
	 * @param msg error message.
	 */
	public WSAdapterException(String msg) {
		super(msg);
	}

}
