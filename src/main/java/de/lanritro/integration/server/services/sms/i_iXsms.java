package de.lanritro.integration.server.services.sms;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The SMS service of the server, bound under Keywords.IXSMS: it sends text messages through the
 * GSM modem on a serial port.
 */
public interface i_iXsms extends Remote {

	/**
	 * Sends the whole text to the number through the modem on port at the given baud rate.
	 * 
	 * @return 0 unknown error, 3 block mode error, 4 AT commands not supported, 5 serial port not
	 *         opened; any other code: sent
	 */
	public int sendWholeMessage(String port, int baud, String to, String text) throws RemoteException;
}
