package de.lanritro.integration.server.management;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Interface RemoteListener must be implemented by classes that want to be the NotificationListener.
 */
public interface RemoteListener extends Remote
{
    /**
     * Receives a remote notification event.
     *
     * @param arg the event payload
     */
    public void remoteEvent(Object arg) throws RemoteException;
}
