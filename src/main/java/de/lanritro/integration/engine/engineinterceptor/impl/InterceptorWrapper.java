/*
 * Forwards every engine call unchanged to a wrapped engine, as a base for interceptors that
 * override only the calls they change and reach the delegate through super or getX4engine. It is
 * serializable so the wrapper can be written out with its engine, which only succeeds if the
 * delegate itself is serializable.
 */
package de.lanritro.integration.engine.engineinterceptor.impl;

import de.lanritro.integration.engine.X4engine;
import de.lanritro.integration.engine.context.api.EngineContext;
import de.lanritro.integration.engine.documentmanager.DocumentManager;
import de.lanritro.integration.engine.tree.iXexecutionTreeItem;
import de.lanritro.integration.util.x4documents.X4Document;

import java.io.Serializable;
import java.util.Map;

public class InterceptorWrapper implements X4engine, Serializable {

    private static final long serialVersionUID = 4115754890734290747L;

    /**
     * The delegate; no null check is made, so a null engine fails with a NullPointerException on
     * the first forwarded call.
     */
    private X4engine engine;

    /**
     * Stores the given engine reference; nothing is started or checked.
     */
    public InterceptorWrapper(X4engine engine) {
        super();
        this.engine = engine;
    }

    /**
     * Lets subclasses reach the delegate directly, bypassing their own overrides of the forwarding
     * methods.
     */
    protected X4engine getX4engine() {
        return this.engine;
    }

    public boolean activateEngine() {
        return engine.activateEngine();
    }

    public void cleanUpEngine() {
        engine.cleanUpEngine();
    }

    /**
     * Subclasses such as the step-into interceptor replace execute and step, while the remaining
     * methods stay plain pass-throughs.
     */
    public boolean execute() {
        return engine.execute();
    }

    public boolean executeDebug() {
        return engine.executeDebug();
    }

    public X4Document getEndResult() {
        return engine.getEndResult();
    }

    public int getEndStatus() {
        return engine.getEndStatus();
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

    public String getProcessFileName() {
        return engine.getProcessFileName();
    }

    public String getUserId() {
        return engine.getUserId();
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

    public boolean isSubProcess() {
        return engine.isSubProcess();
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

    public boolean step() {
        return engine.step();
    }

    public boolean stop() {
        return engine.stop();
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
