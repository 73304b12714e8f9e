/*
 * Pairs the process instance that a debug action ran in with the action to run next. The
 * two-argument constructor rejects nulls, while the no-arg constructor and setters fill the fields
 * later.
 */
package de.lanritro.integration.engine.debug.api;

import java.io.Serializable;

public class ActionResult  implements Serializable
{

    private static final long serialVersionUID = -2614242960032158010L;
    private ProcessInstance processInstance;
    private Action nextAction;

    public ActionResult()
    {
    }

    public void setNextAction(Action nextAction) {
        this.nextAction = nextAction;
    }

    public void setProcessInstance(ProcessInstance processInstance) {
        this.processInstance = processInstance;
    }

    public ActionResult(ProcessInstance instance, Action nextAction)
    {
        if (instance == null) throw new NullPointerException("Process instance can't be null");
        if (nextAction == null) throw new NullPointerException("NextAction can't be null");
        this.processInstance = instance;
        this.nextAction = nextAction;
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
        // Calls toString on both fields, so it throws NullPointerException if either field is
        // unset.
        return getClass()+"["+processInstance.toString()+", "+nextAction.toString()+"]";
    }

    public int hashCode()
    {
        // Hashes the instance alone. equals also requires the instances to match, so equal results
        // hash alike.
        return processInstance.hashCode();
    }

    public boolean equals(Object obj)
    {
        if (obj instanceof ActionResult)
        {
            ActionResult a = (ActionResult)obj;
            // Dereferences the other object's fields first, so an unset field there throws
            // NullPointerException.
            if ((a.processInstance.equals(processInstance))&&(a.nextAction.equals(nextAction))) return true;
            else return false;
        }
        else return false;
    }

}
