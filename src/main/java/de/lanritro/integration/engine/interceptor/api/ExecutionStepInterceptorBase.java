/*
 * Forwards every X4Module call to a single next chain member, so a subclass can override only the
 * steps it wraps and call super to continue down the chain. The member is set through the
 * constructor or setNextChainMember, and ChainBuilder links each interceptor to the next this way,
 * with the wrapped module at the end. While no member is set, the forwarding methods fall back to
 * fixed defaults instead of failing: true for setParameters and activation, -1 for status and
 * action id, null for result and context, an empty table for dynamic parameters, and nothing at
 * all for void methods.
 */
package de.lanritro.integration.engine.interceptor.api;

import de.lanritro.integration.engine.X4Module;
import de.lanritro.integration.engine.context.api.EngineContext;
import de.lanritro.integration.util.exceptions.iXconException;
import de.lanritro.integration.util.x4documents.X4Document;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;

/**
 * Base class for X4 modul interceptors.
 */
public class ExecutionStepInterceptorBase implements ExecutionStepInterceptor, Serializable
{
    private static final long serialVersionUID = 5953275518490067945L;

    // next chain item
    private X4Module prevInterceptor;

    /**
     * Default constructur so that it may be used for most cases.
     */
    public ExecutionStepInterceptorBase()
    {
    }

    /**
     * Links the given module as the next member at construction; passing null leaves the
     * interceptor with the defaults it uses when nothing is linked.
     */
    public ExecutionStepInterceptorBase(X4Module interceptor)
    {
        setNextChainMember(interceptor);
    }

    /*
     * (non-Javadoc)
     * @see de.lanritro.integration.engine.X4Module#setParameters(java.util.Map)
     */
    @Override public boolean setParameters(Map p_parameters)
    {
        // With no next member there is nothing to reject the parameters, so the call returns true.
        if ( prevInterceptor != null )
            return prevInterceptor.setParameters(p_parameters);

        return true;
    }

    /*
     * (non-Javadoc)
     * @see de.lanritro.integration.engine.X4ModuleManager#executeAction()
     */
    @Override public void executeAction() throws Exception
    {
        if ( prevInterceptor != null )
            prevInterceptor.executeAction();
    }

    /*
     * (non-Javadoc)
     * @see de.lanritro.integration.engine.X4ModuleManager#cleanUp()
     */
    @Override public void cleanUp()
    {
        if ( prevInterceptor != null )
            prevInterceptor.cleanUp();
    }

    /*
     * (non-Javadoc)
     * @see de.lanritro.integration.engine.X4ModuleManager#getStatus()
     */
    @Override public int getStatus()
    {
        if ( prevInterceptor != null )
            return prevInterceptor.getStatus();

        // -1 stands for an unknown status when nothing is linked; getActionId returns the same
        // value in that case.
        return -1;
    }

    /*
     * (non-Javadoc)
     * @see de.lanritro.integration.engine.X4ModuleManager#getResult()
     */
    @Override public X4Document getResult()
    {
        if ( prevInterceptor != null )
            return prevInterceptor.getResult();

        return null;
    }

    /*
     * (non-Javadoc)
     * @see de.lanritro.integration.engine.X4ModuleManager#getActionId()
     */
    @Override public int getActionId()
    {
        if ( prevInterceptor != null )
            return prevInterceptor.getActionId();

        return -1;
    }

    /*
     * (non-Javadoc)
     * @see de.lanritro.integration.engine.interceptor.api.ExecutionStepInterceptor#setNextChainMember(de.lanritro.integration.engine.X4Module)
     */
    @Override public void setNextChainMember(X4Module nextChainMember)
    {
        // Replaces any earlier member, which this interceptor then no longer reaches.
        prevInterceptor = nextChainMember;
    }

    // returns the next chain member
    public X4Module getNextChainMember()
    {
        return prevInterceptor;
    }

    /*
     * (non-Javadoc)
     * @see de.lanritro.integration.engine.X4Module#getEngineContext()
     */
    @Override public EngineContext getEngineContext()
    {
        if ( prevInterceptor != null )
            return prevInterceptor.getEngineContext();

        return null;
    }

    /*
     * (non-Javadoc)
     * @see de.lanritro.integration.engine.X4Module#setPorts(java.util.Hashtable)
     */
    @Override public void setPorts(Hashtable p_cachedPorts)
    {
        if ( prevInterceptor != null )
            prevInterceptor.setPorts(p_cachedPorts);
    }

    /*
     * (non-Javadoc)
     * @see de.lanritro.integration.engine.X4Module#execute()
     */
    @Override public void execute() throws iXconException
    {
        if ( prevInterceptor != null )
            prevInterceptor.execute();
    }

    /*
     * (non-Javadoc)
     * @see de.lanritro.integration.engine.X4Module#getDynParameters()
     */
    @Override public Hashtable getDynParameters()
    {
        if ( prevInterceptor != null )
            return prevInterceptor.getDynParameters();

        // Returns a new empty Hashtable rather than null, so callers can look up keys without a
        // null check; entries put into it are not kept anywhere.
        return new Hashtable();
    }

    /*
     * (non-Javadoc)
     * @see de.lanritro.integration.engine.X4Module#setResult(de.lanritro.integration.util.x4documents.X4Document)
     */
    @Override public void setResult(X4Document p_res)
    {
        if ( prevInterceptor != null )
            prevInterceptor.setResult(p_res);
    }

    /*
     * (non-Javadoc)
     * @see de.lanritro.integration.engine.X4Module#setStatus(int)
     */
    @Override public void setStatus(int p_status)
    {
        if ( prevInterceptor != null )
            prevInterceptor.setStatus(p_status);
    }

    /*
     * (non-Javadoc)
     * @see de.lanritro.integration.engine.X4Module#clearStatus()
     */
    @Override public void clearStatus()
    {
        if ( prevInterceptor != null )
            prevInterceptor.clearStatus();
    }

    /*
     * (non-Javadoc)
     * @see de.lanritro.integration.engine.X4Module#setSkippedStatus()
     */
    @Override public void setSkippedStatus()
    {
        if ( prevInterceptor != null )
            prevInterceptor.setSkippedStatus();
    }

    @Override public void setTransaction(boolean state)
    {
        if ( prevInterceptor != null )
            prevInterceptor.setTransaction(state);
    }

    @Override public boolean _activateModule()
    {
        // Activation and passivation are forwarded under the underscore names;
        // StatefullMarkerInterceptor calls these on its decorated member from its own
        // activateModule and passivateModule.
        if ( prevInterceptor != null )
            return prevInterceptor._activateModule();

        return true;
    }

    @Override public boolean _passivateModule()
    {
        if ( prevInterceptor != null )
            return prevInterceptor._passivateModule();

        return true;
    }

    /**
     * Returns the same member as getNextChainMember; subclasses such as LoggingInterceptor use it
     * to reach the wrapped module.
     */
    public X4Module getDecoratedX4Module()
    {
        return prevInterceptor;
    }

    @Override public String getModuleName()
    {
        return prevInterceptor.getModuleName();
    }
}
