/*
 * Unchecked exception that carries only a message, so callers need neither declare nor catch it.
 */
package de.lanritro.integration.server.controls;

public class WorkflowInitializationException extends RuntimeException
{
	private static final long serialVersionUID = 5560476705397756694L;

	public WorkflowInitializationException(String msg)
	{
		super(msg);
	}
}
