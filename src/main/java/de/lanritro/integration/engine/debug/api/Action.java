/*
 * Names one step of a process definition by a string action ID, for passing between a debug
 * session and its caller. The checked constructor rejects nulls. The no-arg constructor and
 * setters leave both fields to be filled later, and toString, hashCode and equals need both to be
 * set.
 */
package de.lanritro.integration.engine.debug.api;

import java.io.Serializable;

public class Action implements Serializable
{

    private static final long serialVersionUID = 2498213213626451738L;
    private ProcessDefinition processDefinition;
    private String stringifiedActionID;

    public Action()
    {
    }

    public Action(ProcessDefinition definition, String actionId)
    {
        if (definition == null) throw new NullPointerException("Process definition can't be null");
        if (actionId == null) throw new NullPointerException("ActionId can't be null");
        this.processDefinition = definition;
        this.stringifiedActionID = actionId;
    }

    public ProcessDefinition getProcessDefinition()
    {
        return processDefinition;
    }

    public String getActionID()
    {
        return stringifiedActionID;
    }

    public String toString()
    {
        return getClass()+"["+processDefinition.toString()+", "+stringifiedActionID+"]";
    }

    /**
     * Uses the ID only. Equal actions always share an ID, so this stays consistent with equals.
     */
    public int hashCode()
    {
        return stringifiedActionID.hashCode();
    }

    public boolean equals(Object obj)
    {
        if (obj instanceof Action)
        {
            Action a = (Action)obj;
            // The same ID in two different definitions gives equal hashes but unequal actions.
            if ((a.stringifiedActionID.equals(stringifiedActionID))&&(a.processDefinition.equals(processDefinition))) return true;
            else return false;
        }
        else return false;
    }

    public void setProcessDefinition(ProcessDefinition processDefinition) {
        this.processDefinition = processDefinition;
    }

    public void setActionID(String stringifiedActionID) {
        this.stringifiedActionID = stringifiedActionID;
    }
}
