/*
 * iXrouteJMSException carrying only a message, for an unsupported message type.
 */
package de.lanritro.integration.adapter.jms;

/**
 * Thrown for a message type the adapter can't create or read.
 */
public class UnknownMessageTypeException extends iXrouteJMSException
{

	private static final long serialVersionUID = 1L;

	public UnknownMessageTypeException(String msg)
	{
		super(msg);
	}
}
