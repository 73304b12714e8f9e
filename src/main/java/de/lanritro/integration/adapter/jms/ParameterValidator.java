/*
 * Validates an adapter parameter table before a JMS action runs and throws
 * MissingAdapterParameterException for the first missing or invalid entry. check applies the
 * common rules for approach, object_name and connection_factory, then the action-specific ones:
 * SEND needs a known msg_type, BROWSE rejects topics, and topic actions need subscription
 * settings.
 */
package de.lanritro.integration.adapter.jms;

import java.util.Hashtable;

/**
 * This class validates parameters
 */
public class ParameterValidator
{
    public static final int SEND = 1;
    public static final int RECEIVE = 2;
    public static final int BROWSE = 3;
    
    public static final int QUEUE = 1;
    public static final int TOPIC = 2;
    
    public static void check(int action, Hashtable ht) throws MissingAdapterParameterException
    {
        checkMandatoryParams(action, ht);
    }

    private static final void checkMandatoryParams(int action, Hashtable ht) throws MissingAdapterParameterException
    {
        // approach is validated first, so the later equalsIgnoreCase calls on it never see null.
        String approaches[] = {"queue", "topic"};
        checkParam("approach", (String)ht.get("approach"), approaches);
        checkParam("object_name", (String)ht.get("object_name"));
        checkParam("connection_factory", (String)ht.get("connection_factory"));
        if(action==SEND)
        {
        	String types[] = {"bytes", "text", "stream", "object"};
        	checkParam("msg_type", (String)ht.get("msg_type"), types);
        }
        
        if(action==BROWSE && ((String)ht.get("approach")).equalsIgnoreCase("topic"))
        	throw new MissingAdapterParameterException("Invalid approach TOPIC");

        if(((String)ht.get("approach")).equalsIgnoreCase("topic"))
        {
            checkTopicParams(action, ht);
        }
    }
    
    /**
     * Every topic action needs subscription_name, and only RECEIVE also requires
     * durable_subscription to be true or false.
     */
    private static final void checkTopicParams(int action, Hashtable ht) throws MissingAdapterParameterException
    {
        checkParam("subscription_name", (String)ht.get("subscription_name"));
        if(action==RECEIVE)
        {
        	String[] bool = {"true", "false"};
        	checkParam("durable_subscription",(String)ht.get("durable_subscription"),bool);
        }
    }
    
    public static final void checkParam(String id, String s) throws MissingAdapterParameterException
    {
    	// A whitespace-only value counts as missing, and the exception message is just the
    	// parameter id.
    	if (s == null || s.trim().length() < 1) 
    	{
    		throw new MissingAdapterParameterException(id);
    	}
    }

    /**
     * After the presence check, tests case-insensitive membership; msg_type "TEXT" passes, while
     * "xml" fails with "Unexpected value: msg_type = xml".
     */
    public static final void checkParam(String id, String s, String[] values) throws MissingAdapterParameterException
    {
		checkParam(id,s);
		boolean throwex = true;
		for (int i = 0; i < values.length; i++)
		{
		    if (s.equalsIgnoreCase(values[i])) 
		    	throwex=false;   
		}
		if (throwex) 
			throw new MissingAdapterParameterException("Unexpected value: " + id + " = " + s);
    }

}
