/*
 * Lets the engine switch a context's debug mode and running state.
 */
package de.lanritro.integration.engine.context;

public interface EngineContextControl {

    
    public abstract void    setDebugMode(boolean debugMode);
    
    
    public abstract void setRunningState(boolean runningState);
}
