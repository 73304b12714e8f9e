/*
 * Checked exception carrying only a message and no cause; callers must catch or declare it.
 */
package de.lanritro.integration.adapter.encodeadapter.streamfactories;

/**
 * An encoding can not be set up.
 */
public class EncodeAdapterException extends Exception {

	private static final long serialVersionUID = -2377290931384577447L;

	public EncodeAdapterException(String msg) {
		super(msg);
	}
}
