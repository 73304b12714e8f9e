/*
 * Wraps an engine so that the engine context is closed once a non-subprocess run finishes, while
 * other calls pass straight through. execute closes in a finally block, step and executeDebug
 * close when the delegate returns false, stop closes unconditionally, and cleanUpEngine first
 * rolls back a still-open user transaction. In debug mode a localized end message naming the
 * process file is logged when a run ends.
 */
package de.lanritro.integration.engine.engineinterceptor.impl;

import de.lanritro.integration.engine.X4engine;
import de.lanritro.integration.engine.context.api.EngineContext;
import de.lanritro.integration.engine.debug.impl.DebugCtxUtil;
import de.lanritro.integration.engine.documentmanager.DocumentManager;
import de.lanritro.integration.engine.engineinterceptor.api.InterceptorBuilder;
import de.lanritro.integration.engine.tree.iXexecutionTreeItem;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.util.x4documents.X4Document;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Map;

import org.apache.log4j.Logger;

public class ContextVariablesClosingInterceptorBuilder implements
        InterceptorBuilder {

    /**
     * Serializable so it can be written together with the engine it wraps; the static logger and
     * bundle are not part of that state.
     */
    public static class ClosingInterceptor implements X4engine, Serializable {

        private static final long serialVersionUID = -3508864246270701950L;

        private X4engine engine;

        /**
         * Logs under the engine interface's category rather than this class's own.
         */
        private final static Logger logger = Logger.getLogger(X4engine.class);

        private final static ResourceBundle bundle = ResourceBundle
                .getInstance("de/lanritro/integration/general_bundle");

        public ClosingInterceptor(X4engine engine) {
            super();
            this.engine = engine;
        }

        public boolean activateEngine() {
            return this.engine.activateEngine();
        }

        /**
         * Delegates cleanup first, then, for a non-subprocess engine only, rolls back a
         * transaction still flagged as open and clears the flag before closing the context.
         */
        public void cleanUpEngine() {
            this.engine.cleanUpEngine();
            if (!engine.isSubProcess()) {
                if (engine.getEngineContext().isInTx()) {
                    try {
                        // A failed rollback is only logged and leaves the transaction flag set,
                        // but the context is still closed afterwards.
                        engine.getEngineContext().getUserTX().rollback();
                        engine.getEngineContext().setTxFlag(false);
                    } catch (Exception e) {
                        logger.error(e);
                    }
                }
                engine.getEngineContext().close();
            }
        }

        /**
         * The finally block closes the context and logs the debug end message even when the
         * delegate throws, in which case the exception propagates and no flag is returned.
         */
        public boolean execute() {
            boolean flag = false;
            try {
                flag = engine.execute();
            } finally {
                // Subprocess engines are left open here; only a non-subprocess engine closes its
                // context.
                if (!engine.isSubProcess()) {
                    engine.getEngineContext().close();
                }
                if (DebugCtxUtil.isDebugMode()) {
                    logger.info(MessageFormat.format(bundle
                            .getString("ixengine_end_debug"), this.engine
                            .getProcessFileName()));
                }
            }
            return flag;
        }

        public boolean step() {
            // A false result from step is treated as the end of the run: for example, a
            // non-subprocess engine whose step returns false gets its context closed and, in a
            // real debug run, the end message logged.
            boolean flag = conditionalContextClose(engine.step());
            // The end message is skipped in simulated runs and when no debug context exists.
            if (!flag && DebugCtxUtil.isDebugMode()
                    && DebugCtxUtil.getDebugCtx() != null
                    && !DebugCtxUtil.getDebugCtx().isSimulatedRun()) {
                logger.info(MessageFormat.format(bundle
                        .getString("ixengine_end_debug"), this.engine
                        .getProcessFileName()));
            }
            return flag;
        }

        public boolean executeDebug() {
            return conditionalContextClose(engine.executeDebug());
        }

        /**
         * Closes only on false and only for non-subprocess engines, then returns the flag
         * unchanged so callers still see the delegate's result.
         */
        private boolean conditionalContextClose(boolean flag) {
            logger.debug("conditionalContextclose: " + flag + isSubProcess());
            if (!flag && !isSubProcess()) {
                engine.getEngineContext().close();
            }
            return flag;
        }

        public X4Document getEndResult() {
            return this.engine.getEndResult();
        }

        public int getEndStatus() {
            return this.engine.getEndStatus();
        }

        public EngineContext getEngineContext() {
            return engine.getEngineContext();
        }

        public String getEngineInitError() {
            return engine.getEngineInitError();
        }

        public String getEngineStatus() {
            return engine.getEngineStatus();
        }

        public boolean isDebug() {
            return engine.isDebug();
        }

        public boolean isInitOk() {
            return engine.isInitOk();
        }

        public boolean isRunning() {
            return engine.isRunning();
        }

        public boolean passivateEngine() {
            return engine.passivateEngine();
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
         * Unlike the other paths, stop closes the context whatever the result and even for a
         * subprocess engine.
         */
        public boolean stop() {
            boolean flag = engine.stop();
            engine.getEngineContext().close();
            return flag;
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
     * Each call returns a new wrapper around the given engine, holding no state besides that
     * engine.
     */
    public X4engine attachInterceptor(X4engine engine) {
        return new ClosingInterceptor(engine);
    }

}
