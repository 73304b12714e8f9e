/*
 * TransformerConfigurationException subtype, so callers catching the standard type also catch it.
 */
package de.lanritro.integration.adapter.map;

import javax.xml.transform.TransformerConfigurationException;

/**
 * Thrown by the {@link TransformerFactory} when no Transformer can be made for a stylesheet, e.g.
 * because the stylesheet can't be read or doesn't compile.
 */
public class TransformerFactoryException extends TransformerConfigurationException {

	private static final long serialVersionUID = -3870424591326528340L;

	/**
	 * e becomes the cause and stays reachable through the standard exception chain.
	 */
	public TransformerFactoryException(String msg, Exception e) {
		super(msg, e);
	}
}
