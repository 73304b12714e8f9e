/*
 * RMI interface that returns the bytes of a stored binary document, given a collection and a
 * document name.
 */
package de.lanritro.integration.repository.client.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RemoteXstore extends Remote {
	
	public byte[] selectBinary(String collection, String docName) throws RemoteException;
}
