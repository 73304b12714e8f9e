/*
 * Reports the outcome of one debug step: a status code, the action just executed, a reference to
 * its output document, the process instance, the next action, and optional error and trace texts.
 * Unlike the other result types it checks nothing, so any field may be null, and equals handles
 * null through Objects.equals.
 */
package de.lanritro.integration.engine.debug.api;

import java.io.Serializable;

public class StepResult  implements Serializable
{

    private static final long serialVersionUID = -2369425498914510594L;
    /**
     * A plain int with no range check here, and it takes part in equals.
     */
    private int status;
    private Action executedAction;
    private DocRef outputDocument;
    private ProcessInstance processInstance;
    private Action nextAction;
    private String errorMessage;
    private String traceMessage;

    public StepResult()
    {
    }

    public void setNextAction(Action nextAction) {
        this.nextAction = nextAction;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Error and trace messages are not taken here and stay null unless set.
     */
    public StepResult(int status, Action action, DocRef docRef, ProcessInstance instance, Action nextAction)
    {
        this.status = status;
        executedAction = action;
        outputDocument = docRef;
        processInstance = instance;
        this.nextAction = nextAction;
    }

    public int getStatus()
    {
        return status;
    }

    public Action getExecutedAction()
    {
        return executedAction;
    }

    public DocRef getOutputDocument()
    {
        return outputDocument;
    }

    public ProcessInstance getProcessInstance()
    {
        return processInstance;
    }

    public Action getNextAction()
    {
        return nextAction;
    }

    public int hashCode()
    {
        // Hashes the executed action alone, giving 0 when it is null. equals also compares that
        // action, so equal results hash alike.
        return java.util.Objects.hashCode(executedAction);
    }

    public boolean equals(Object obj)
    {
        if (obj instanceof StepResult)
        {
            StepResult stepResult = (StepResult)obj;
            // The messages are left out, so two results that differ only in error or trace text
            // are equal. toString omits the messages as well.
            if ((java.util.Objects.equals(stepResult.executedAction, executedAction))&&
                (java.util.Objects.equals(stepResult.outputDocument, outputDocument))&&
                (java.util.Objects.equals(stepResult.processInstance, processInstance))&&
                (java.util.Objects.equals(stepResult.nextAction, nextAction))&&
                (stepResult.status==status))
                return true;
            else return false;
        }
        else return false;
    }

    public String toString()
    {
        return getClass()+"["+executedAction+", "+outputDocument+", "+processInstance+", "+nextAction+", "+status+"]";
    }

    public void setProcessInstance(ProcessInstance processInstance) {
        this.processInstance = processInstance;
    }

    public void setExecutedAction(Action executedAction) {
        this.executedAction = executedAction;
    }

    public void setOutputDocument(DocRef outputDocument) {
        this.outputDocument = outputDocument;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getTraceMessage() {
        return traceMessage;
    }

    public void setTraceMessage(String traceMessage) {
        this.traceMessage = traceMessage;
    }
}
