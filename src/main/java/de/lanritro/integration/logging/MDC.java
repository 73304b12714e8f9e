/*
 * Gives the engine named accessors for entries in the log4j mapped diagnostic context, which log4j
 * keeps per thread so layouts can print them. Each set, get and remove method works on one fixed
 * key, mostly prefixed 'X4'. The getters cast to String, so any value stored under those keys
 * through put must be a String.
 */
package de.lanritro.integration.logging;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;

public class MDC
{
    
    public static void setHost(String host)
    {
        // setInstanceName overwrites this key with the local host name.
        org.apache.log4j.MDC.put("X4host", host);
    }
    
    public static String getHost()
    {
        return (String)org.apache.log4j.MDC.get("X4host");
    }
    
    public static void setStartProcessPath(String startProcessPath)
    {
        org.apache.log4j.MDC.put("X4startProcessPath", startProcessPath);
    }
    
    public static String getStartProcessPath()
    {
        return (String)org.apache.log4j.MDC.get("X4startProcessPath");
    }
    
    public static void removeStartProcessPath()
    {
        org.apache.log4j.MDC.remove("X4startProcessPath");
    }
    
    
    /**
     * Also records the local canonical host name under X4host, replacing any value from setHost.
     */
    public static void setInstanceName(String name)
    {
        org.apache.log4j.MDC.put("X4instanceName", name);
        try
        {
            org.apache.log4j.MDC.put("X4host", InetAddress.getLocalHost().getCanonicalHostName());
        }
        catch (UnknownHostException uhe)
        {
            // Used when the local host name cannot be resolved, so X4host always holds a value
            // after this call.
            org.apache.log4j.MDC.put("X4host","127.0.0.1");
        }
    }
    
    public static void removeInstanceName()
    {
        org.apache.log4j.MDC.remove("X4instanceName");
    }
    
    public static void setActionLabel(String label)
    {
        // A null label is replaced by a placeholder so the key always holds a string.
        if(label==null){
            label="<action label>";
        }
        org.apache.log4j.MDC.put("X4label", label);
    }
    
    public static String getActionLabel()
    {
        return (String)org.apache.log4j.MDC.get("X4label");
    }
    
    public static void removeActionLabel()
    {
        org.apache.log4j.MDC.remove("X4label");
    }
    
    public static void setActionId(String actionId)
    {
        // Follows the same placeholder rule as setActionLabel for a null ID.
        if(actionId==null){
            actionId="<action ID>";
        }
        org.apache.log4j.MDC.put("X4actionId", actionId);
    }
    
    public static String getActionId()
    {
        return (String)org.apache.log4j.MDC.get("X4actionId");
    }
    
    public static void removeActionId()
    {
        org.apache.log4j.MDC.remove("X4actionId");
    }
    
    public static void setWorkflowName(String workflowName)
    {
        // There is no matching remover for this key; it stays until overwritten or cleared through
        // remove.
        org.apache.log4j.MDC.put("X4workflowName", workflowName);
    }
    
    public static String getWorkflowName()
    {
        return (String)org.apache.log4j.MDC.get("X4workflowName");
    }
    
    public static void setProcessId(String processId)
    {
        org.apache.log4j.MDC.put("X4processId", processId);
    }
    
    public static void setProcessId(long processId)
    {
        // Stored as the decimal string, so 42 becomes "42" and getProcessId can cast it.
        org.apache.log4j.MDC.put("X4processId", new Long(processId).toString());
    }
    
    public static void removeProcessId()
    {
        org.apache.log4j.MDC.remove("X4processId");
    }
    
    public static String getProcessId()
    {
        return (String)org.apache.log4j.MDC.get("X4processId");
    }
    
    public static void setUserId(String userId)
    {
        org.apache.log4j.MDC.put("X4userId", userId);
    }
    
    public static void setUserId(long userId)
    {
        // Stored as a decimal string so the cast to String in getUserId holds.
        org.apache.log4j.MDC.put("X4userId", new Long(userId).toString());
    }
    
    public static String getUserId()
    {
        return (String)org.apache.log4j.MDC.get("X4userId");
    }
    
    /**
     * Gives generic access to any key; when used with one of the fixed keys, the value must be a
     * String for the typed getters.
     */
    public static void put(String key, Object o)
    {
        org.apache.log4j.MDC.put(key, o);
    }
    
    public static Object get(String key)
    {
        return org.apache.log4j.MDC.get(key);
    }
    
    public static void remove(String key)
    {
        org.apache.log4j.MDC.remove(key);
    }
    
    public static Map getContext()
    {
        // Hands back whatever log4j returns for the current context; nothing is copied here.
        return org.apache.log4j.MDC.getContext();
    }
    
    public static void setMessageId(String messageId)
    {
        org.apache.log4j.MDC.put("X4messageId", messageId);
    }
    
    public static void removeMessageId()
    {
        org.apache.log4j.MDC.remove("X4messageId");
    }
    
    public static String getMessageId()
    {
        return (String)org.apache.log4j.MDC.get("X4messageId");
    }
    
    public static void setModuleId(String moduleId)
    {
        org.apache.log4j.MDC.put("X4moduleId", moduleId);
    }
    
    public static void removeModuleId()
    {
        // Does not remove the key: it resets the module ID to "engine", so getModuleId returns
        // that value afterwards.
        org.apache.log4j.MDC.put("X4moduleId","engine");
    }
    
    public static String getModuleId()
    {
        return (String)org.apache.log4j.MDC.get("X4moduleId");
    }
    
    public static void setClassName(String className)
    {
        org.apache.log4j.MDC.put("X4className", className);
    }
    
    public static String getClassName()
    {
        return (String)org.apache.log4j.MDC.get("X4className");
    }
    
    public static void setProcessExecutionTime(String executionTime)
    {
        org.apache.log4j.MDC.put("X4executionTime", executionTime);
    }
    
    public static String getProcessExecutionTime()
    {
        return (String)org.apache.log4j.MDC.get("X4executionTime");
    }
    
    public static void removeProcessExecutionTime()
    {
        org.apache.log4j.MDC.remove("X4executionTime");
    }
    
    public static void setLogOff()
    {
        // The stored text is never checked; isLogOff tests only that some value is present.
        org.apache.log4j.MDC.put("X4logOff", "true");
    }
    
    public static void setLogOn()
    {
        org.apache.log4j.MDC.remove("X4logOff");
    }
    
    public static boolean isLogOff()
    {
        // Any non-null value counts as off, and setLogOn removes the key entirely.
        if(org.apache.log4j.MDC.get("X4logOff")!=null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public static void setEncoding(String encoding)
    {
        org.apache.log4j.MDC.put("X4encoding", encoding);
    }
    
    public static String getEncoding()
    {
        return (String)org.apache.log4j.MDC.get("X4encoding");
    }
    
    public static void removeEncoding()
    {
        org.apache.log4j.MDC.remove("X4encoding");
    }
    
    public static void setMimeType(String mimeType)
    {
        org.apache.log4j.MDC.put("X4mimeType", mimeType);
    }
    
    public static String getMimeType()
    {
        return (String)org.apache.log4j.MDC.get("X4mimeType");
    }
    
    public static void removeMimeType()
    {
        org.apache.log4j.MDC.remove("X4mimeType");
    }
    
    public static void setBinaryData(Object binaryData)
    {
        // Unlike the other keys, this one has no 'X4' prefix and holds any object, so
        // getBinaryData returns it uncast.
        org.apache.log4j.MDC.put("binaryData", binaryData);
    }
    
    public static Object getBinaryData()
    {
        return org.apache.log4j.MDC.get("binaryData");
    }
    
    public static void removeBinaryData()
    {
        org.apache.log4j.MDC.remove("binaryData");
    }

    public static void setFilenameData(String filenameData)
    {
        org.apache.log4j.MDC.put("X4filenameData", filenameData);
    }
    
    public static String getFilenameData()
    {
        return (String)org.apache.log4j.MDC.get("X4filenameData");
    }
    
    public static void removeFilenameData()
    {
        org.apache.log4j.MDC.remove("X4filenameData");
    }
    
    public static void setKey(String userKey)
    {
        // Stored under X4userKey, which is distinct from the X4userId key that setUserId uses.
        org.apache.log4j.MDC.put("X4userKey", userKey);
    }
    
    public static String getKey()
    {
        return (String)org.apache.log4j.MDC.get("X4userKey");
    }
    
    public static void removeKey()
    {
        org.apache.log4j.MDC.remove("X4userKey");
    }
}
