/*
 * Contract between the IMAP adapter and its commands: a command gets its settings only through the
 * two setters, reports failures through getStatus instead of exceptions, and cloneCommand lets one
 * registered prototype serve many calls.
 */
package de.lanritro.integration.adapter.imap.commands;

import de.lanritro.integration.adapter.imap.ConfigurationBean;
import de.lanritro.integration.engine.context.api.EngineContext;
import de.lanritro.integration.util.x4documents.X4Document;

/**
 * A command of the IMAP adapter. CommandFactory clones a prototype per call and hands it the
 * configuration bean and the engine context; the adapter then executes it and reads its status and
 * result.
 */
public interface Command {

	/**
	 * Runs the command; errors are reported through the status, not thrown.
	 */
	public void execute();

	/**
	 * @return the document the command produced, or null
	 */
	public X4Document getResult();

	/**
	 * @return 1 done, 0 nothing found, -1 failed
	 */
	public int getStatus();

	/**
	 * Called on the clone before execute.
	 */
	public void setConfigurationBean(ConfigurationBean bean);

	public void setEngineContext(EngineContext ctx);

	/**
	 * @return a new instance of the same command
	 */
	public Command cloneCommand();
}
