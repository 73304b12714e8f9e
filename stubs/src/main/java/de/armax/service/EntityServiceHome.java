/* Stand-in for the home of the Armax entity service (see EntityServiceBean): EntityObjectFactory and EJBCommandExecutor create the service through its no-argument create(). */
package de.armax.service;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface EntityServiceHome extends EJBHome {

	public EntityService create() throws CreateException, RemoteException;
}
