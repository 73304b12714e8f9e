/*
 * Client-facing operations that Xlink implements: running a query, reading a query's schema, and
 * testing a connection either by connection-string id or by an explicit URL and credentials.
 */
package de.lanritro.integration.adapter.db;

import de.lanritro.integration.adapter.db.errorhandler.XQLException;

import java.rmi.RemoteException;

public interface XlinkMethodsForClientEJB
{
	public String getDataWithQuery(String cs, String query) throws XQLException;
	public String getSchema(String cs, String query) throws RemoteException;
	public boolean testConnection(String cs) throws RemoteException;
	public boolean testConnection(String dsid, String vers, String url, String login, String passw) throws RemoteException;
}
