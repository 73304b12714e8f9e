/*
 * Unchecked wrapper that takes over the message of the wrapped checked exception and keeps that
 * exception as its cause.
 */
package de.lanritro.integration.util.exceptions;

/**
 * Carries a checked exception out of a method that may not declare it (a constructor or a SAX
 * callback). The message is the one of the wrapped exception, which stays reachable as the cause.
 */
public class ExceptionAdapter extends RuntimeException
{
	private static final long serialVersionUID = -2618823587283427163L;

	public ExceptionAdapter(Exception e)
	{
		super(e.getMessage(), e);
	}
}
