package de.lanritro.integration.adapter;

import de.lanritro.integration.util.x4documents.X4Document;

import java.util.Hashtable;

/**
 *  This interface should be implemented by all applications that should work with the 
 *  iXadMan module.
 */
public interface XadManInterface {

    /**
     *   Main method of the adapter. Called by iXadMan
     * @param params parameters for the adapter
     * @return response of the adapter.
     */
    public X4Document execute(Hashtable params);

    /**
     *  This method should return the status of last operation.
     * @return exit code:
     * <br/>STATUS_OK = 1
     * <br/>STATUS_ERROR = -1
     * <br/>no more data = 0
     */
    public int getStatus();

    /**
     *  Activate periodic execution.
     * @return success
     */
    public boolean Activate();

    /**
     *  Deactivate periodic execution.
     * @return success
     */
    public boolean Passivate();
    
    /**
     *  Initializes the adapter after it has been instantiated.
     */
    public void init();

}
