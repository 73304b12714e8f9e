/*
 * Checked exception for a type name that getType cannot map; it carries only a message.
 */
package de.lanritro.integration.adapter.wsadapter.request;

public class UnabletoLoadClassException extends Exception {

	private static final long serialVersionUID = -5606502822833313293L;

	public UnabletoLoadClassException(String msg) {
		super(msg);
	}

}
