package de.lanritro.integration.engine;

import de.lanritro.integration.engine.context.api.EngineContext;
import de.lanritro.integration.util.exceptions.iXconException;
import de.lanritro.integration.util.x4documents.X4Document;

import java.util.Hashtable;
import java.util.Map;

/**
 * Contract for modules that ModuleBuilder creates by reflection and passes through ChainBuilder.
 * ModuleBuilder treats false from setParameters as missing required parameters and aborts the
 * build, except for action IDs 0 and 999.
 */
public interface X4Module {
	/**
	 * Sets module parameters
	 * @param parameters module parameters
	 */
    boolean setParameters(Map parameters);
    /**
     * Executes module action
     * @throws Exception
     */
    void executeAction() throws Exception;
    /**
     * Performs cleanup
     */
    void cleanUp();
    
    /**
     * @return Result X4document of module execution
     */
    X4Document getResult();
    /**
     * @return module id
     */
    int getActionId();
    /**
     * @return module execution status
     */
    int getStatus();
    /**
     * @return module name
     */
    String getModuleName();
    /**
     * @return Context associated with module
     */
    EngineContext getEngineContext();

    /**
     * @param ports input connections
     */
    void setPorts(Hashtable ports);
    /**
     * method invoked by engine
     * @throws iXconException
     */
    void execute() throws iXconException;
    /**
     * Method to return dynamic configuration
     */
    Hashtable getDynParameters(); 
    /**
     * Method to set action result
     * @param result module execution result
     */
    void setResult(X4Document result);
    /**
     * @param status module execution status
     */
    void setStatus(int status);
    /**
     * Clears module status
     */
    void clearStatus();
    /**
     * Sets skipped status
     */
    void setSkippedStatus();
    boolean _activateModule();
    boolean _passivateModule();
    /**
     * @param transaction whether the module runs in a transaction
     */
    void setTransaction(boolean transaction);
}
