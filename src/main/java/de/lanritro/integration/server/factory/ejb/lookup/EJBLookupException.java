/*
 * Wraps another exception as its cause; the lookup strategy throws it when a lookup or create call
 * fails.
 */
package de.lanritro.integration.server.factory.ejb.lookup;

public class EJBLookupException extends Exception
{
	private static final long serialVersionUID = 4582623065082403664L;
	public EJBLookupException(Exception ex)
	{
		super(ex);
	}
}
