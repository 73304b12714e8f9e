/*
 * Contract for obtaining a remote bean instance and discarding cached lookup state.
 */
package de.lanritro.integration.server.factory.ejb.lookup;

public interface EJBLookupStrategy
{
	public void reset();
	public Object getRemote() throws EJBLookupException;
}
