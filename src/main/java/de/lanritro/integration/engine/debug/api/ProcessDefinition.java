/*
 * Identifies a process to debug by its path and the user it belongs to. Action and ProcessInstance
 * refer to it and use it in their own equality. The checked constructor rejects a null userId or
 * path and stores those two values.
 */
package de.lanritro.integration.engine.debug.api;

import java.io.Serializable;

public class ProcessDefinition implements Serializable
{

    private static final long serialVersionUID = -2338646252504461485L;
    private String path;
    private String userId;

    public ProcessDefinition()
    {
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public ProcessDefinition(String userId, String path, String fileName, String wrkId)
    {
        if (userId == null) throw new NullPointerException("userId can't be null");
        if (path == null) throw new NullPointerException("path can't be null");

        this.userId = userId;
        this.path = path;
    }

    public String getPath()
    {
        return path;
    }

    public String getUserId()
    {
        return userId;
    }

    public String toString()
    {
        return getClass()+"["+userId+", "+path+", "+"]";
    }

    public int hashCode()
    {
        // Hashes the path alone. equals needs both path and user to match, so equal definitions
        // hash alike, and the same path under two users hashes alike but is unequal.
        return path.hashCode();
    }

    public boolean equals(Object obj)
    {
        if (obj instanceof ProcessDefinition)
        {
            ProcessDefinition def = (ProcessDefinition)obj;
            if ((path.equals(def.path))&&(userId.equals(def.userId))) return true;
            else return false;
        }
        else return false;
    }


}
