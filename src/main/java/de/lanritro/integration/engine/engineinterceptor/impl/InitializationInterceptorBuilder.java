package de.lanritro.integration.engine.engineinterceptor.impl;

import de.lanritro.integration.engine.X4engine;
import de.lanritro.integration.engine.context.api.ThreadLocalFacadeForContext;
import de.lanritro.integration.engine.engineinterceptor.api.InterceptorBuilder;
import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.server.Keywords;
import de.lanritro.integration.urlhandlers.context.ThreadLocalFacade;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Wraps the engine in a dynamic proxy that prepares thread-local state before every call.
 */
public class InitializationInterceptorBuilder implements InterceptorBuilder {

    public static class InitializationInterceptor implements Serializable,
            InvocationHandler {

        private static final long serialVersionUID = 3799411032891070216L;

        private X4engine engine;

        protected InitializationInterceptor(X4engine engine) {
            // Fails at construction rather than on the first proxied call.
            if (engine == null) {
                throw new NullPointerException(
                        "can't create aspect over a null engine.");
            }
            this.engine = engine;
        }

        public Object invoke(Object proxy, Method method, Object[] args)
                throws Throwable {
            // Set on every call so whichever thread invokes the engine sees this engine's MDC (the
            // process id that log lines and the statistics appender are keyed by) and context
            // variables.
            MDC.setInstanceName(Keywords.INSTANCENAME);
            MDC.setProcessId(engine.getEngineContext().getPID());
            ThreadLocalFacade.init(engine.getEngineContext()
                    .getInternalVarMap());
            ThreadLocalFacadeForContext.init(engine.getEngineContext());
            try {
                // Exceptions thrown by the engine arrive wrapped in InvocationTargetException.
                // They are unwrapped here so callers receive the original exception.
                return method.invoke(engine, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            } finally {
                if (!engine.isSubProcess()) {

                }
            }
        }
    }

    public X4engine attachInterceptor(X4engine engine) {
        InvocationHandler handler = new InitializationInterceptor(engine);
        // The proxy implements only X4engine, so it cannot be cast to the wrapped engine's
        // concrete type.
        Class[] interfaces = { X4engine.class };
        return (X4engine) Proxy.newProxyInstance(InitializationInterceptorBuilder.class
                .getClassLoader(), interfaces, handler);
    }

}
