/*
 * Base of the IMAP commands: it holds the configuration bean and engine context that the factory
 * sets, and the status and result document that execute leaves behind for the adapter to read
 * afterwards.
 */
package de.lanritro.integration.adapter.imap.commands;

import de.lanritro.integration.adapter.imap.ConfigurationBean;
import de.lanritro.integration.engine.context.api.EngineContext;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.util.x4documents.X4Document;

import org.apache.log4j.Logger;

public abstract class CommandBase implements Command {
	protected static final Logger logger = Logger.getLogger(CommandBase.class);
	protected static final ResourceBundle bundle = ResourceBundle.getInstance("de/lanritro/integration/general_bundle");
	
	// --- instance variables | Beans --------------;
	private int status = 1;
	private EngineContext ctx;
	private ConfigurationBean params;
	private X4Document result;
	
	/**
	 * Constructor for the CommandBase
	 */
	public CommandBase() {
		super();
	}
	
	public void setEngineContext(EngineContext ctx) {
		this.ctx = ctx;
	}
	
	protected EngineContext getEngineContext() {
		return ctx;
	}
	
	/**
	 * <p>
	 * Implements the command.
	 * </p>
	 * <p>
	 * <b>be careful</b>, this method must avoid throwing exceptions
	 */
	public abstract void execute();
	
	protected void setResult(X4Document result) {
		this.result = result;
	}
	
	/**
	 * Stays null until a subclass calls setResult.
	 */
	public X4Document getResult() {
		
		return result;
	}
	
	/**
	 * Starts at 1, so a command that never calls setStatus reports 1; the commands here use 0 for
	 * nothing found and -1 for errors.
	 */
	public int getStatus() {
		return status;
	}
	
	protected void setStatus(int status) {
		this.status = status;
	}
	
	public void setConfigurationBean(ConfigurationBean bean) {
		this.params = bean;
	}
	
	protected ConfigurationBean getConfigurationBean() {
		return params;
	}
	
	/**
	 * The factory calls this on a stored prototype, so each request gets a fresh instance with its
	 * own status and result.
	 */
	public abstract Command cloneCommand();
	
}
