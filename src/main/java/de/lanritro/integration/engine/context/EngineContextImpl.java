/*
 * Holds the state of one workflow run: the user, workflow id and name, PID and transaction, some
 * flags, a keyed parameter map and a stack of process names. The factory constructs it and then
 * calls setProcessCTXParams, which may swap in another map and rebuild the stack from one a parent
 * context left there. getProcessCTXParams writes the stack back into the map so the map can seed a
 * child context.
 */
package de.lanritro.integration.engine.context;

import de.lanritro.integration.engine.X4engine;
import de.lanritro.integration.engine.context.api.CloseableContextParameter;
import de.lanritro.integration.engine.context.api.EngineContext;
import de.lanritro.integration.logging.MDC;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.transaction.UserTransaction;

public class EngineContextImpl implements EngineContext, EngineContextControl, Serializable {
    
    private static final long serialVersionUID = 3336068543026620754L;

    /**
     * Key under which the process stack travels inside the parameter map from a parent context to
     * a child.
     */
    private static final String STACK_KEY = "__processStack"; 
            
    private String userId = "";
    
    /** ID of processed WRF */ 
    private int wrfId = -1;
    
    private String wrfName = null; 
    
    private long PID = -1;

    private UserTransaction userTX = null;
    
    private boolean debugMode = false;

    private boolean runningState = false;
    
    /** process parameters */
    private Map processParams = new HashMap();

    /** child engine running under the same context*/
    private X4engine childEngine = null;

    private boolean tappingEnabled = false;

    private boolean assertionEnabled = false;

    private boolean tx = false;

    /**
     * The first entry is the outermost process and the last entry is the current one.
     */
    private List processStack = new Vector();

    public EngineContextImpl(String userId, String wrfName, int wrfId, long PID, UserTransaction userTX) {
        this.userId = userId;
        this.wrfName = wrfName;
        this.wrfId = wrfId;
        this.PID = PID;
        this.userTX = userTX;
        // A null wrfName leaves the stack empty, because pushProcess ignores null.
        pushProcess(wrfName);
    }

    public void pushProcess(String processName) {
        if(processName == null) {
            return;
        }
        processStack.add(processName);
        // Always reports the bottom entry, so after inheriting [P] and pushing C the MDC start
        // path stays P.
        MDC.setStartProcessPath(processStack.get(0).toString()); 
    }
    
    /**
     * Pops by position alone. Only entries above the bottom are removed: with [A, B, C], calls
     * return C, then B, then A again and again while A stays. On an empty stack, get(0) throws
     * IndexOutOfBoundsException.
     */
    public String popProcess(String processName) {
        if(processStack.size() > 1) {
            return (String)processStack.remove(processStack.size() - 1);
        } else {
            return (String)processStack.get(0);
        }
    }
    
    public List getProcessStack() {
        return processStack;
    }
    
    void setProcessCTXParams(Map processCTXInitParams) {
        if(processCTXInitParams != null) {
            this.processParams = processCTXInitParams;
            
            // Starts a new Vector so the name the constructor pushed is not doubled. The inherited
            // entries are copied into it, so pushes made here never change the parent's list.
            processStack = new Vector();
            if(processCTXInitParams.containsKey(STACK_KEY)) {
                processStack.addAll ((List)processCTXInitParams.get(STACK_KEY));
                pushProcess(this.wrfName);
            } else {
                pushProcess(this.wrfName);
            }
        }
    }

    
    public Map getProcessCTXParams() {
        // Puts the live stack list into the map and returns the map itself, not a copy. A child
        // built from it copies the list's entries in setProcessCTXParams.
        processParams.put(STACK_KEY, processStack);
        return processParams;
    }

    public String getUserId() {
        return userId;
    }

    public int getWorkflowId() {
        return this.wrfId;
    }

    public String getWorkflowName() {
        return this.wrfName;
    }

    public long getPID() {
        return PID;
    }
    
    public UserTransaction getUserTX() {
        return this.userTX;
    }
    
    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }
    
    public boolean getDebugMode() {
        return this.debugMode;
    }

    public void setRunningState(boolean runningState) {
        this.runningState = runningState;
    } 

    public boolean getRunningState() {
        return this.runningState;
    }
    
    /**
     * Synchronized on this context. This is the same map that getInternalVarMap and
     * getProcessCTXParams return, so entries written through those show up here too.
     */
    public synchronized void setObject(String key, Object value) {
        this.processParams.put(key, value);
    }

    public synchronized Object getObject(String key) {
        return this.processParams.get(key);
    }

    public synchronized void removeObject(String key) {
        this.processParams.remove(key);
    }
    
    public synchronized void close() {
        closeCloseableContextParameters();
    }
    
    /**
     * Entries stay in the map after closing. If the map was adopted through setProcessCTXParams,
     * closeable values put there by whoever supplied it are closed as well.
     */
    private void closeCloseableContextParameters() {
        Iterator it = processParams.values().iterator();
        while (it.hasNext()) {
            Object ctxParam = it.next();
            if(ctxParam instanceof CloseableContextParameter) {
                ((CloseableContextParameter)ctxParam).close();
            }
        }
    }

    public X4engine getChildEngine() {
        return childEngine;
    }

    public void setChildEngine(X4engine engine) {
        this.childEngine = engine;
    }

    /**
     * get the assertion enabled flag
     */
    public boolean isAssertionEnabled()
    {
        return this.assertionEnabled;
    }

    /**
     * get the tapping enabled flag
     */
    public boolean isTappingEnabled() {
        return this.tappingEnabled;
    }

    /**
     * set the assertion enabled flag
     * @param assertionEnabled
     */
    void setAssertionEnabled(boolean assertionEnabled) {
        this.assertionEnabled = assertionEnabled;
    }

    /**
     * set the tapping enabled flag
     * @param tappingEnabled
     */
    void setTappingEnabled(boolean tappingEnabled) {
        this.tappingEnabled = tappingEnabled;
    }

    /**
     * get the map to internal vars
     */
    public Map getInternalVarMap() {
        return this.processParams;
    }

    public boolean isInTx() {
        return this.tx;
    }

    public void setTxFlag(boolean b) {
        this.tx = b;
    }
}
