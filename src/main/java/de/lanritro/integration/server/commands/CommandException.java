/*
 * Signals a failed command execution as a RemoteException, so remote interfaces can declare it and
 * pass its message back.
 */
package de.lanritro.integration.server.commands;

import java.rmi.RemoteException;

/**
 * Exception for command execution errors.
 * 
 */
public class CommandException extends RemoteException {

	private static final long serialVersionUID = 4187830854031746069L;

	public CommandException (String msg) {
		super(msg);
	}

}
