package de.lanritro.integration.engine.interceptor.impl;

import de.lanritro.integration.engine.X4Module;
import de.lanritro.integration.engine.X4StatefullModule;
import de.lanritro.integration.engine.interceptor.api.ExecutionStepInterceptorBase;

/**
 * Interceptor marks the X4Module by implementing {@link X4StatefullModule}
 * and delegates activation and passivation to the decorated module.
 */
public class StatefullMarkerInterceptor extends ExecutionStepInterceptorBase implements X4StatefullModule
{
    private static final long serialVersionUID = 8732022236083900753L;

    /**
     * Constructor.
     *
     * @param interceptor next step executor
     */
    public StatefullMarkerInterceptor(X4Module interceptor)
    {
        super(interceptor);
    }

    @Override public boolean activateModule()
    {
        // The public activation and passivation calls are routed to the underscored methods of the
        // decorated member, which pass them further down the chain. A decorated member must be
        // set.
        return getDecoratedX4Module()._activateModule();
    }

    @Override public boolean passivateModule()
    {
        return getDecoratedX4Module()._passivateModule();
    }
}
