/*
 * Remote view of iXClientEJB; clients call initBean first so that the other calls run under that
 * user id, and each call can fail with a RemoteException.
 */
package de.lanritro.integration.engine.client_ee;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface iXClientEJBRemote extends EJBObject
{
  public void initBean(String userId) throws RemoteException;

  public boolean testConnection(String cs) throws RemoteException;

  public boolean testConnection(String dsid, String vers, String url,
                                String login, String passw)
                         throws RemoteException;

  public String getSchema(String cs, String query) throws RemoteException;

  public String getDataWithQuery(String cs, String query)
                          throws RemoteException;
}
