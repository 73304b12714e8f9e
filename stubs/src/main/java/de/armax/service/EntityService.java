/* Stand-in for the remote of the Armax entity service (see EntityServiceBean): the calls of EntityObjectFactory (createNewObject, get) and save for the EJB commands of a request. */
package de.armax.service;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface EntityService extends EJBObject {

	public Object createNewObject(String entityId) throws ClassNotFoundException, InstantiationException, IllegalAccessException, RemoteException;

	public Object createNewObject(String entityId, String oId) throws ClassNotFoundException, InstantiationException, IllegalAccessException, RemoteException;

	public Object get(String oId) throws RemoteException;

	public Object save(Object entity) throws RemoteException;
}
