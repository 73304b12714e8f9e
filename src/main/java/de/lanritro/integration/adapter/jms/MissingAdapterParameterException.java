/*
 * Checked iXrouteJMSException carrying only a message, for bad adapter parameters.
 */
package de.lanritro.integration.adapter.jms;

/**
 * Thrown when a required adapter parameter is missing or has an unexpected value.
 */
public class MissingAdapterParameterException extends iXrouteJMSException
{

	private static final long serialVersionUID = 1L;

	public MissingAdapterParameterException(String msg)
	{
		super(msg);
	}
}
