package de.lanritro.integration.engine.interceptor.impl;

import de.lanritro.integration.engine.X4Module;
import de.lanritro.integration.engine.X4ModuleManager;
import de.lanritro.integration.engine.debug.impl.DebugCtxUtil;
import de.lanritro.integration.engine.interceptor.api.ExecutionStepInterceptorBase;
import de.lanritro.integration.util.exceptions.iXconException;
import de.lanritro.integration.util.x4documents.X4Document;

import java.util.Hashtable;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Interceptor saves and handles information of executed actions for the
 * context.
 */
public class DebugNextStepRecorderInterceptor extends ExecutionStepInterceptorBase
{
    private static final long serialVersionUID = -7475791197483353269L;

    private static Logger logger = Logger.getLogger(DebugNextStepRecorderInterceptor.class);

    // ports of X4 Module
    private Hashtable ports;

    /**
     * Constructor.
     *
     * @param interceptor next element of the interceptors chain
     */
    public DebugNextStepRecorderInterceptor(X4Module interceptor)
    {
        super(interceptor);
    }

    /**
     * Executes the action and records it as executed; in a simulated run the
     * input is passed through as result and the action is recorded as next one.
     *
     * @see de.lanritro.integration.engine.interceptor.api.ExecutionStepInterceptorBase#execute()
     */
    public void execute() throws iXconException
    {
        logger.debug("Step simulation: " + DebugCtxUtil.getDebugCtx().isSimulatedRun());
        // In a simulated run the rest of the chain is not executed. The action's input becomes its
        // result with status 1.
        if ( DebugCtxUtil.getDebugCtx().isSimulatedRun() )
        {
            setResult(getInput());
            setStatus(1);

            // just set the current action as next it is up to the context
            // to handle the persist of the state
            DebugCtxUtil.getDebugCtx().setNextAction(this);
        }
        else
        {
            super.execute();
            // Recorded only after the chain returns normally. If super.execute() throws, the
            // action is not marked as executed.
            DebugCtxUtil.getDebugCtx().setExecutedAction(this);
        }
    }

    public void setPorts(Hashtable p_cachedPorts)
    {
        // Keeps the ports so getInput can read predecessor results, and still hands them down the
        // chain.
        ports = p_cachedPorts;
        super.setPorts(p_cachedPorts);
    }

    // gets input of the action
    private X4Document getInput()
    {
        X4Document input = null;

        if ( ports != null )
        {
            // Port 1 takes precedence. Otherwise the first non-null result of another port with a
            // positive id is used, in the Hashtable's unspecified key order. Ids of 0 or below are
            // ignored.
            X4ModuleManager moduleManager = (X4ModuleManager) ports.get(new Integer(1));
            if ( moduleManager != null )
                input = moduleManager.getResult();

            for ( Iterator keys = ports.keySet().iterator(); keys.hasNext(); )
            {
                Integer p_id = (Integer) keys.next();
                if ( p_id.intValue() > 0 && ((X4ModuleManager) ports.get(p_id)).getResult() != null )
                    if ( input == null )
                        input = ((X4ModuleManager) ports.get(p_id)).getResult();

            }
            return input;

        }
        else
            return input;
    }
}
