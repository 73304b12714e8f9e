package de.lanritro.integration.adapter.filesystem;

/**
 * Creates a new Command for one action; CommandRepository keeps one factory per action name.
 */
public interface CommandFactory
{
	/**
	 * @return Returns the appropriate command for the given action.
	 */
	Command createCommand();
} // CommandFactory
