package de.lanritro.integration.adapter.sftp.commands;

import de.lanritro.integration.util.x4documents.X4Document;

import java.util.Map;

/**
 * Errors come back as the returned document; the outcome of the run is read afterwards through
 * getStatus.
 */
public interface Command {
	
	/**
	 * Execute this command.
	 * @return An X4Document describing an error, or null.
	 */
	public X4Document execute(Map parameter);
	
	/** 
	 * Get the status of the command. 
	 * This method returns the state of the command. 
	 * @return 1 if OK, -1 if the command failed, 0 if nothing matched.
	 */
	public int getStatus();

}
