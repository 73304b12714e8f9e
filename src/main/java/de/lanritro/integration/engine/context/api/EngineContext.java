/*
 * Gives engine code its view of a workflow run: identity and flags, a keyed object store, a stack
 * of process names, a transaction flag, a child engine link and close. getProcessCTXParams returns
 * a map that can be handed on to build a child context.
 */
package de.lanritro.integration.engine.context.api;

import de.lanritro.integration.engine.X4engine;

import java.util.List;
import java.util.Map;

import javax.transaction.UserTransaction;

public interface EngineContext {

    public abstract String getUserId();

    public abstract int getWorkflowId();

    public abstract String getWorkflowName();

    public abstract long getPID();
    
    public abstract UserTransaction getUserTX();
    
    public abstract boolean isAssertionEnabled();
    
    public abstract boolean isTappingEnabled();
    
    public abstract boolean getDebugMode();

    public abstract boolean getRunningState();
    
    public abstract void setObject(String key, Object value);
    
    public abstract Object getObject(String key);
    
    public abstract void removeObject(String key);

    public abstract Map getProcessCTXParams();

    public abstract void setChildEngine(X4engine engine);

    public abstract void close();

    public abstract Map getInternalVarMap();

    public abstract boolean isInTx();

    public void setTxFlag(boolean b);

    public void pushProcess(String processName);

    public String popProcess(String processName);

    public List getProcessStack();
}
