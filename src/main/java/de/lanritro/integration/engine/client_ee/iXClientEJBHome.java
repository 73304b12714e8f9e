/*
 * Home interface through which clients create iXClientEJB remote instances.
 */
package de.lanritro.integration.engine.client_ee;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface iXClientEJBHome extends EJBHome
{
  iXClientEJBRemote create() throws RemoteException, CreateException;
}
