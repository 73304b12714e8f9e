package de.lanritro.integration.adapter.sftp.commands;

/**
 * Interface to produce commands.
 */
public interface CommandFactory {

	/**
	 * Produces a new Command of a specific type
	 * @return Command
	 */
	public Command createCommand();
	
}
