/*
 * EJB home interface whose single method, create, returns a new remote iXengineEJB session.
 */
package de.lanritro.integration.engine.bean;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home-Interface for iXengineEJB
 */
public interface iXengineEJBHome extends EJBHome{
	
public iXengineEJBRemote create() throws CreateException, RemoteException;

}
