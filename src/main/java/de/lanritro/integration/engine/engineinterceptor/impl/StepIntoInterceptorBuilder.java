/*
 * Wraps an engine for stepping into a subprocess under the debugger: execute runs nothing and only
 * announces a subprocess start, and the run then advances through step, which announces the
 * subprocess end once it returns false.
 */
package de.lanritro.integration.engine.engineinterceptor.impl;

import de.lanritro.integration.engine.X4engine;
import de.lanritro.integration.engine.debug.impl.DebugCtxUtil;
import de.lanritro.integration.engine.engineinterceptor.api.InterceptorBuilder;

import java.io.Serializable;

public class StepIntoInterceptorBuilder implements InterceptorBuilder {

    public static class StepIntoInterceptor extends InterceptorWrapper
            implements Serializable {

        private static final long serialVersionUID = 1335122847759989325L;


        public StepIntoInterceptor(X4engine engine) {
            super(engine);
        }

        public boolean execute() {
            DebugCtxUtil.notifySubProcessStartListeners(this);
            // Returns true without calling the delegate's execute.
            return true;
        }

        public int getEndStatus() {
            // Always reports status 1, whatever the wrapped engine's own end status.
            return 1;
        }

        public boolean step() {
            boolean flag = super.step();
            if (!flag) {
                DebugCtxUtil.notifySubProcessEndListeners(this);
            }
            return flag;
        }
        

    }

    public X4engine attachInterceptor(X4engine engine) {
        return new StepIntoInterceptor(engine);
    }

}
