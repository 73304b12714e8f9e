/*
 * RMI contract through which remote clients register and remove RemoteListener callbacks and send
 * a notification, a name with an optional argument, to the registered listeners.
 */
package de.lanritro.integration.server.management;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote notification of management events to registered listeners.
 */
public interface RemoteMngmt extends Remote
{
    public void addListener(RemoteListener listener) throws RemoteException;

    public void notifyListeners(String notification, Object arg) throws RemoteException;

    public void removeListener(RemoteListener listener) throws RemoteException;
}
