package de.lanritro.integration.engine.interceptor.impl;

import de.lanritro.integration.engine.X4Module;
import de.lanritro.integration.engine.X4StatefullModule;
import de.lanritro.integration.engine.debug.impl.DebugCtxUtil;
import de.lanritro.integration.engine.interceptor.api.ExecutionStepInterceptor;
import de.lanritro.integration.util.config.X4ConfigFactory;
import de.lanritro.integration.util.config.X4Configuration;
import de.lanritro.integration.util.config.X4ConfigurationException;

/**
 * Factory to build interceptor chains.
 */
public class ChainBuilder
{
    /**
     * Eager singleton: the configuration is read once when the class loads. An exception in the
     * constructor fails class initialization.
     */
    private static ChainBuilder builder = new ChainBuilder();

    // classes of all configured interceptors
    private Class[] interceptorClasses = null;

    private ChainBuilder()
    {
        // retrieve the defined interceptors from configuration
        X4Configuration x4config = X4ConfigFactory.get();

        int count = 0;
        // Keys are numbered from 1 and counting stops at the first missing index. With class1,
        // class2 and class4 set, only two classes are loaded.
        while ( x4config.getValue("x4.module.interceptor.class" + (count + 1)) != null )
        {
            count++;
        }
        interceptorClasses = new Class[count];
        try
        {
            for ( int i = 0; i < count; i++ )
                interceptorClasses[i] = Class.forName(x4config.getValue("x4.module.interceptor.class" + (i + 1)));
        }
        catch (ClassNotFoundException cnfex)
        {
            // An unknown class name makes the whole builder unusable. No partial chain is kept.
            throw new X4ConfigurationException(cnfex);
        }
    }

    /**
     * Return a singleton instance of {@link ChainBuilder}.
     *
     * @return an instance.
     * @throws X4ConfigurationException
     */
    public static synchronized ChainBuilder getInstance() throws X4ConfigurationException
    {
        return builder;
    }

    /**
     * Configures a chain of various execution step interceptors.
     *
     * @param module the module that should be executed in the end of interceptor chain.
     * @return first member of interceptors chain
     */
    public X4Module buildChain(X4Module module)
    {
        // The marker goes outermost, so a caller's instanceof X4StatefullModule check on the
        // returned chain still holds.
        if ( module instanceof X4StatefullModule )
            return new StatefullMarkerInterceptor(_buildChain(module));

        return _buildChain(module);
    }

    private X4Module _buildChain(X4Module module)
    {
        // create instances of all defined interceptors
        X4Module[] interceptorInstances = new X4Module[interceptorClasses.length + 1];

        for ( int i = 0; i < interceptorClasses.length; i++ )
        {
            try
            {
                // Each configured class needs a no-argument constructor. It must also implement
                // ExecutionStepInterceptor, or the cast in the linking loop fails.
                interceptorInstances[i] = (X4Module) interceptorClasses[i].newInstance();
            }
            catch (Exception ex)
            {
                throw new RuntimeException(ex);
            }
        }
        // Resulting order with two configured classes: c1 -> c2 -> X4InstanceIdSetterInterceptor
        // -> LoggingInterceptor -> module.
        interceptorInstances[interceptorInstances.length - 1] = new X4InstanceIdSetterInterceptor(new LoggingInterceptor(module));

        // set the order of interceptors
        for ( int i = 0; i < interceptorInstances.length - 1; i++ )
            ((ExecutionStepInterceptor) interceptorInstances[i]).setNextChainMember(interceptorInstances[i + 1]);

        // if in debug mode use DebugNextStepRecorderInterceptor
        if ( DebugCtxUtil.isDebugMode() )
            return new DebugNextStepRecorderInterceptor(interceptorInstances[0]);
        else
            return interceptorInstances[0];
    }
}
