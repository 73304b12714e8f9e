/*
 * Returned when a debug run starts, holding the new process instance and the first action to run.
 * The checked constructor rejects nulls, while the no-arg constructor and setters fill the fields
 * later.
 */
package de.lanritro.integration.engine.debug.api;

import java.io.Serializable;

public class InitResult implements Serializable
{

    private static final long serialVersionUID = -3731984629322672546L;
    private ProcessInstance processInstance;
    private Action nextAction;

    public InitResult()
    {
    }

    public InitResult(ProcessInstance instance, Action action)
    {
        if (instance == null) throw new NullPointerException("instance can't be null");
        if (action == null) throw new NullPointerException("action can't be null");

        this.processInstance = instance;
        this.nextAction = action;
    }

    public ProcessInstance getProcessInstance()
    {
        return processInstance;
    }

    public Action getNextAction()
    {
        return nextAction;
    }

    public String toString()
    {
        // Concatenates the fields, so unset fields print as null instead of throwing.
        return getClass()+"["+processInstance+", "+nextAction+"]";
    }

    public int hashCode()
    {
        // Hashes the instance only. equals needs both the instance and the next action to match,
        // so equal results hash alike.
        return processInstance.hashCode();
    }

    public boolean equals(Object obj)
    {
        if (obj instanceof InitResult)
        {
            InitResult res = (InitResult)obj;
            // Dereferences the other object's instance and this object's action, so either one
            // being unset throws NullPointerException.
            if ((res.processInstance.equals(processInstance))&&(nextAction.equals(res.nextAction))) return true;
            else return false;
        }
        else return false;
    }

    public void setNextAction(Action nextAction) {
        this.nextAction = nextAction;
    }

    public void setProcessInstance(ProcessInstance processInstance) {
        this.processInstance = processInstance;
    }
}
