package de.lanritro.integration.engine;

/**
 * Marks a module whose instance the engine keeps between its executions in one
 * process, so that it holds its state (for example a counter).
 */
public interface X4StatefullModule {

	/**
	 * @return true when the module could be activated
	 */
	public boolean activateModule();

	/**
	 * @return true when the module could be passivated
	 */
	public boolean passivateModule();
}
