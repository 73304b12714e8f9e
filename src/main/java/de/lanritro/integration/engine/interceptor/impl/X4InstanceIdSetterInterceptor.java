/*
 * Sets repository connection parameters for the user of the current thread's context just before
 * the wrapped chain runs, and clears them afterwards. The JNDI properties and the web container
 * URL are read from configuration once, when the class is loaded, and every instance shares them.
 */
package de.lanritro.integration.engine.interceptor.impl;

import de.lanritro.integration.engine.X4Module;
import de.lanritro.integration.engine.context.api.ThreadLocalFacadeForContext;
import de.lanritro.integration.engine.interceptor.api.ExecutionStepInterceptorBase;
import de.lanritro.integration.server.Keywords;
import de.lanritro.integration.urlhandlers.xstore.X4RepositoryConnectionParameters;
import de.lanritro.integration.util.PropertyParser;
import de.lanritro.integration.util.config.X4ConfigFactory;
import de.lanritro.integration.util.exceptions.iXconException;

import java.util.Hashtable;

/**
 * Interceptor sets the repository connection parameters for the duration of
 * the module execution.
 */
public class X4InstanceIdSetterInterceptor extends ExecutionStepInterceptorBase
{
    private static final long serialVersionUID = -1104412445099338703L;

    private static final Hashtable contextParams;
    private static final String url;

    static
    {
        String jndi = X4ConfigFactory.get().getValue("x4.server.jndi");
        contextParams = PropertyParser.parse(jndi);
        
        url = X4ConfigFactory.get().getValue("x4.webContainerURL");

        if ( ! url.trim().startsWith("http") )
            throw new RuntimeException("Invalid webContainerURL: " + url);
    }

    /**
     * The constructor
     *
     * @param module                    next step executor
     */
    public X4InstanceIdSetterInterceptor( X4Module module )
    {
        super(module);
    }
    

    @Override public void execute() throws iXconException
    {
        // Needs a context object on the thread; its user id is passed as text together with the
        // instance name keyword.
        X4RepositoryConnectionParameters.setURLParameters(String.valueOf(ThreadLocalFacadeForContext.getContextObject().getUserId()),
                                                          Keywords.INSTANCENAME,
                                                          contextParams,
                                                          url);
        try
        {
            super.execute();
        }
        finally
        {
            // Clearing in finally removes the parameters even when the wrapped execute throws.
            X4RepositoryConnectionParameters.clear();
        }
    }
}
