/*
 * Checked base exception of repository calls; as a RemoteException it can pass through RMI methods
 * that declare RemoteException.
 */
package de.lanritro.integration.repository;

import java.rmi.RemoteException;

/**
 * Base of the exceptions of the repository (Xstore). It is a RemoteException,
 * as the repository may be reached over RMI.
 */
public class RepositoryException extends RemoteException {

	private static final long serialVersionUID = 1L;

	public RepositoryException(String message) {
		super(message);
	}

	public RepositoryException(String message, Throwable cause) {
		super(message, cause);
	}
}
