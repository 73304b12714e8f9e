/* Stand-in for org.apache.wsif.WSIFException of Apache WSIF (dynamic WSDL invocation), which no Maven registry serves: a small working replacement on Axis 1.4 and wsdl4j holding only the members the project calls. */
package org.apache.wsif;

import java.rmi.RemoteException;

/**
 * Failure of a WSIF call; a RemoteException as in WSIF.
 */
public class WSIFException extends RemoteException {

	private static final long serialVersionUID = 7405233128453185012L;

	public WSIFException(String message) {
		super(message);
	}

	public WSIFException(String message, Throwable cause) {
		super(message, cause);
	}
}
