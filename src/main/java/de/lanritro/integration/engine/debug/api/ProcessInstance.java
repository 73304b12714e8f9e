/*
 * Names one run of a process definition by an instance ID, and debug results carry it to say where
 * an action ran. The checked constructor rejects nulls, while the no-arg constructor and setters
 * leave both fields for later.
 */
package de.lanritro.integration.engine.debug.api;

import java.io.Serializable;

public class ProcessInstance implements Serializable
{

    private static final long serialVersionUID = 4071181437312546985L;
    private ProcessDefinition processDefinition;
    private String instanceID;

    public ProcessInstance() {

    }

    public ProcessInstance(ProcessDefinition definition, String instanceID)
    {
        if (definition == null) throw new NullPointerException("definition can't be null");
        if (instanceID == null) throw new NullPointerException("instanceId can't be null");

        this.processDefinition = definition;
        this.instanceID = instanceID;
    }

    public ProcessDefinition getProcessDefinition()
    {
        return processDefinition;
    }

    public String getInstanceID()
    {
        return instanceID;
    }

    public String toString()
    {
        return getClass()+"["+processDefinition+", "+instanceID+"]";
    }

    public int hashCode()
    {
        // Hashes the definition only, so every instance of one definition gets the same hash.
        // equals then tells the instances apart by ID.
        return processDefinition.hashCode();
    }

    public boolean equals(Object obj)
    {
        if (obj instanceof ProcessInstance)
        {
            ProcessInstance instance = (ProcessInstance)obj;
            // Throws NullPointerException if the other object's definition or this object's ID is
            // unset.
            if ((instance.processDefinition.equals(processDefinition))&&(instanceID.equals(instance.instanceID)))
                return true;
            else return false;
        }
        else return false;
    }

    public void setInstanceID(String instanceID) {
        this.instanceID = instanceID;
    }

    public void setProcessDefinition(ProcessDefinition processDefinition) {
        this.processDefinition = processDefinition;
    }
}
