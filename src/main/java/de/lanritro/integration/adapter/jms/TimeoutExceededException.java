/*
 * iXrouteJMSException carrying only a message, raised when a receive timed out.
 */
package de.lanritro.integration.adapter.jms;

/**
 * Thrown when no message arrived within the timeout.
 */
public class TimeoutExceededException extends iXrouteJMSException
{

	private static final long serialVersionUID = 1L;

	public TimeoutExceededException(String msg)
	{
		super(msg);
	}
}
