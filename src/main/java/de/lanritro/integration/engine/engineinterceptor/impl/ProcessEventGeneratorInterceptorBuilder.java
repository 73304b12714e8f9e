/*
 * Wraps an engine to tell debug listeners when a process or subprocess starts and ends, picking
 * the subprocess or the process listener set from the engine's isSubProcess flag. execute raises
 * start and, in a finally block, end; executeDebug raises only start; step raises end whenever it
 * returns false; stop raises end before stopping. All other calls pass straight through.
 */
package de.lanritro.integration.engine.engineinterceptor.impl;

import de.lanritro.integration.engine.X4engine;
import de.lanritro.integration.engine.context.api.EngineContext;
import de.lanritro.integration.engine.debug.impl.DebugCtxUtil;
import de.lanritro.integration.engine.documentmanager.DocumentManager;
import de.lanritro.integration.engine.engineinterceptor.api.InterceptorBuilder;
import de.lanritro.integration.engine.tree.iXexecutionTreeItem;
import de.lanritro.integration.util.x4documents.X4Document;

import java.io.Serializable;
import java.util.Map;

import org.apache.log4j.Logger;

public class ProcessEventGeneratorInterceptorBuilder implements
        InterceptorBuilder {

    /**
     * Shared static logger, used only for the end-event debug line.
     */
    private static Logger logger = Logger
            .getLogger(ProcessEventGeneratorInterceptorBuilder.class);

    public static class ProcessEventGeneratorInterceptor implements X4engine,
            Serializable {

        private static final long serialVersionUID = -4349751646970822484L;

        private X4engine engine;

        public ProcessEventGeneratorInterceptor(X4engine engine) {
            super();
            this.engine = engine;
        }

        public boolean isInitOk() {
            return engine.isInitOk();
        }

        public String getEngineInitError() {
            return engine.getEngineInitError();
        }

        public boolean activateEngine() {
            return engine.activateEngine();
        }

        public boolean passivateEngine() {
            return engine.passivateEngine();
        }

        public void cleanUpEngine() {
            engine.cleanUpEngine();
        }

        public boolean isDebug() {
            return engine.isDebug();
        }

        public boolean isRunning() {
            return engine.isRunning();
        }

        /**
         * Start listeners receive this wrapper, while _notifyEndEvent passes the wrapped engine,
         * so the start and end events carry different objects.
         */
        private void _notifyStartEvent() {
            if (engine.isSubProcess()) {
                DebugCtxUtil.notifySubProcessStartListeners(this);
            } else {
                DebugCtxUtil.notifyProcessStartListeners(this);
            }
        }

        private void _notifyEndEvent() {
            // Status and result are read at the moment of the event, which in stop is before the
            // engine has actually stopped.
            logger.debug("Engine finished: " + engine.getProcessFileName()
                    + " status: " + engine.getEndStatus() + " result: "
                    + engine.getEndResult());
            if (engine.isSubProcess()) {
                DebugCtxUtil.notifySubProcessEndListeners(engine);
            } else {
                DebugCtxUtil.notifyProcessEndListeners(engine);
            }
        }

        /**
         * End is raised in finally, so listeners hear of the end even when execute throws, and the
         * exception still propagates.
         */
        public boolean execute() {
            this._notifyStartEvent();
            try {
                return this.engine.execute();
            } finally {
                this._notifyEndEvent();
            }
        }

        /**
         * No end event here; a debug run's end is announced later by step returning false or by
         * stop.
         */
        public boolean executeDebug() {
            this._notifyStartEvent();
            boolean status = this.engine.executeDebug();
            return status;
        }

        public boolean resume() {
            return engine.resume();
        }

        public boolean resume(X4Document result, int status) {
            return engine.resume(result, status);
        }

        public boolean resume(X4Document result) {
            return engine.resume(result);
        }

        /**
         * Example: while step returns true nothing is raised, and the first false raises end; a
         * later call that again returns false raises it again, since nothing records that it was
         * sent.
         */
        public boolean step() {
            boolean flag = engine.step();
            if (!flag) {
                this._notifyEndEvent();
            }
            return flag;
        }

        /**
         * End listeners are notified before the delegate stops, so they see the pre-stop state and
         * are notified even if stop then fails.
         */
        public boolean stop() {
            this._notifyEndEvent();
            return engine.stop();
        }

        public EngineContext getEngineContext() {
            return engine.getEngineContext();
        }

        public X4Document getEndResult() {
            return engine.getEndResult();
        }

        public int getEndStatus() {
            return engine.getEndStatus();
        }

        public String getEngineStatus() {
            return engine.getEngineStatus();
        }

        public boolean isSubProcess() {
            return engine.isSubProcess();
        }

        public String getUserId() {
            return engine.getUserId();
        }

        public String getProcessFileName() {
            return engine.getProcessFileName();
        }

        public void setEndResult(X4Document result) {
            engine.setEndResult(result);
        }

        public void setEndStatus(int status) {
            engine.setEndStatus(status);
        }

        public DocumentManager getDocumentManager() {
            return engine.getDocumentManager();
        }

        public Map getActions() {
            return engine.getActions();
        }

        public void setActions(Map actions) {
            engine.setActions(actions);
        }

        public iXexecutionTreeItem getExecPos() {
            return engine.getExecPos();
        }

        public X4Document getInputForNextAction(iXexecutionTreeItem execPosition) {
            return engine.getInputForNextAction(execPosition);
        }

    }

    /**
     * Creates a fresh event wrapper per call; wrappers share nothing besides the static logger.
     */
    public X4engine attachInterceptor(X4engine engine) {
        return new ProcessEventGeneratorInterceptor(engine);
    }

}
