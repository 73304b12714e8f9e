package de.lanritro.integration.engine;

import de.lanritro.integration.engine.context.api.EngineContext;
import de.lanritro.integration.engine.documentmanager.DocumentManager;
import de.lanritro.integration.engine.tree.iXexecutionTreeItem;
import de.lanritro.integration.util.x4documents.X4Document;

import java.util.Map;

/**
 * Interface which is used to get, execute, resume and stop the engine and
 * obtain the result data from it.
 */
public interface X4engine
{
	// ==========================================================================================
	// engine connectors
	// ==========================================================================================

	/**
	 * start module name
	 */
	public final static String START_MODULE_NAME = "Start";

	/**
	 * stop module name
	 */
	public final static String STOP_MODULE_NAME = "Stop";
	
	/**
	 * dummy module name
	 */
	public final static String DUMMY_MODULE_NAME = "dummy";

	// ==========================================================================================
	// debug
	// ==========================================================================================

	/**
	 * debug level error
	 */
	public final static byte ERROR_DEBUG = 1;
	
	/**
	 * debug level engine
	 */
	public final static byte ENGINE_DEBUG = 2;
	
	/**
	 * debug level normal
	 */
	public final static byte NORMAL_DEBUG = 4;
	
	/**
	 * debug level detail
	 */
	public final static byte DETAIL_DEBUG = 8;

	// ==========================================================================================
	// transaction connectors
	// ==========================================================================================

	/**
	 * transaction begin call
	 */
	public final static int TRANSACTION_BEGIN = 1;
	
	/**
	 * transaction end
	 */
	public final static int TRANSACTION_END = 0;
	
	/**
	 * transaction commit
	 */
	public final static int TRANSACTION_COMMIT = 16;
	
	/**
	 * transaction rollback
	 */
	public final static int TRANSACTION_ROLLBACK = 32;


	/**
	 * @return true if engine has correctly initialized, else false
	 */
	public boolean isInitOk();
	
	/**
	 * @return getEngineInitError String
	 */
	public String getEngineInitError();

	/**
	 * Activates the engine.
	 */
	public boolean activateEngine();
	
	/**
	 * Passivates the engine.
	 */
	public boolean passivateEngine();
	
	/**
	 * Clean resources of engine
	 */
	public void cleanUpEngine();
	
	/**
	 * @return true if the debug mode is active, else false
	 */
	public boolean isDebug();
	
	/**
	 * @return true if the ProcessEngine is currently running.
	 */
	public boolean isRunning();

	/**
	 * Executes the engine
	 * 
	 * @return true on success, else false
	 */
	public boolean execute();

	/**
	 * Executes the engine in debug mode
	 * 
	 * @return true on success, else false
	 */
	public boolean executeDebug();

	/**
	 * Resumes the execution step from the saved status
	 * 
	 * @return true on success, else false
	 */
	public boolean resume();

	/**
	 * Sets result and status and resumes the execution step from the
	 * saved status
	 * 
	 * @param res {@link X4Document}
	 * @param status
	 * 
	 * @return true on success, else false
	 */
	public boolean resume(X4Document res, int status);

	/**
	 * Sets result and resumes the execution step from the saved status
	 * 
	 * @param res {@link X4Document}
	 * 
	 * @return true on success, else false
	 */
	public boolean resume(X4Document res);

	/**
	 * Executes the next execution step
	 * 
	 * @return true on success, else false
	 */
	public boolean step();

	/**
	 * Aborts the engine execution
	 * 
	 * @return true on success, else false
	 */
	public boolean stop();

	/**
	 * @return returns the local {@link EngineContext} object
	 */
	public EngineContext getEngineContext();
	
	/**
	 * returns the result X4document
	 * 
	 * @return {@link X4Document}
	 */
	public X4Document getEndResult();

	/**
	 * returns the state of the executed engine
	 * 
	 * @return end status
	 */
	public int getEndStatus();

	/**
	 * returns the actual engine status as String
	 * 
	 * @return engine status
	 */
	public String getEngineStatus();

	/**
	 * @return true if the process is a subprocess, else false
	 */
	public boolean isSubProcess();

	/**
	 * @return returns the user id
	 */
	public String getUserId();

	/**
	 * @return returns the process file name
	 */
	public String getProcessFileName();

	/**
	 * sets submitted X4Document as result
	 * 
	 * @param result {@link X4Document}
	 */
	public void setEndResult(X4Document result);

	/**
	 * sets submitted process status
	 * 
	 * @param status
	 */
	public void setEndStatus(int status);
	
	/**
	 * Returns the document manager of the engine
	 * @return
	 */
	public DocumentManager getDocumentManager();

	/**
	 * Returns map of public actions
	 * @return
	 */
	public Map getActions();

	/**
	 * Sets map of public actions
	 * @param actions
	 */
	public void setActions(Map actions);

	public X4Document getInputForNextAction(iXexecutionTreeItem currAction);
	
	public iXexecutionTreeItem getExecPos();
}
