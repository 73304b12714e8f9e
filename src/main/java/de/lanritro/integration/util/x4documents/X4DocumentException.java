package de.lanritro.integration.util.x4documents;

/**
 * Thrown when the content of an X4Document can't be created or converted.
 */
public class X4DocumentException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public X4DocumentException(Throwable cause) {
		super(cause);
	}
}
