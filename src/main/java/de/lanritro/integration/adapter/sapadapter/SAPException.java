/*
 * Checked exception that only wraps a cause, for the SAP adapter's request executor.
 */
package de.lanritro.integration.adapter.sapadapter;

/**
 * Wraps what goes wrong while the request executor talks to SAP (JCo, IDoc and I/O errors).
 */
public class SAPException extends Exception {

	public SAPException(Throwable cause) {
		super(cause);
	}
}
