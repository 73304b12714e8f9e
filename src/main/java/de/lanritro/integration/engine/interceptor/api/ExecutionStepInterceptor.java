package de.lanritro.integration.engine.interceptor.api;

import de.lanritro.integration.engine.X4Module;

/**
 * Allows to configure additional execution steps, that should be performed in
 * context of workflow action.
 */
public interface ExecutionStepInterceptor extends X4Module
{
    /**
     * Sets the chain member which is executed next.
     * @param moduleInterceptor the next chain member
     */
    public void setNextChainMember(X4Module moduleInterceptor);

    /**
     * Returns the next chain member.
     * @return the next chain member
     */
    public X4Module getDecoratedX4Module();
}
