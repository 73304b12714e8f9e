/*
 * Opens an MQQueue on a given queue manager from the builder's settings. These are the queue name,
 * open and close flags given as openOptions.MQC.<name> or closeOptions.MQC.<name> set to true, and
 * an optional alternate user id and dynamic queue name.
 */
package de.lanritro.integration.adapter.mqseries.componentbuilders;

import com.ibm.mq.MQC;
import com.ibm.mq.MQException;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import de.lanritro.integration.util.reflection.FieldGetterMethod;
import de.lanritro.integration.util.reflection.ReflectionException;

import java.util.Iterator;
import java.util.Map;

public class QueueBuilder extends BasicBuilder {
	
	private static final String NAME = "name";
	private static final String ALTERNATEUSERID = "alternateUserId";
	private static final String DYNQUEUENAME = "dynamicQueueName";
	
	private static final String OPENOPTIONSWITHDOT = "openOptions.MQC.";
	private static final String CLOSEOPTIONSWITHDOT = "closeOptions.MQC.";
	
	private static final FieldGetterMethod MQCGetter = new FieldGetterMethod(MQC.class, MQC.class);
	
	public QueueBuilder() {}
	
	public MQQueue buildQueue(MQQueueManager manager) throws MQException, ReflectionException
	{
	    // manager.name is passed as the remote manager, so the queue is looked up on the connected
	    // manager itself.
	    return buildQueue(manager, manager.name);
	}
	
	public MQQueue buildQueue(MQQueueManager manager, String remoteManager) throws MQException, ReflectionException
	{
		Map parameters = getParameters();
		String queueName = (String) parameters.get(NAME);
		// A missing or blank name throws NullPointerException before anything is opened.
		if ((queueName == null)||(queueName.trim().length()<1))
			throw new NullPointerException("Queue name can not be null or an empty string.");
		int openOptions = 0;
		int closeOptions = 0;
		Iterator it = parameters.keySet().iterator();
		while (it.hasNext())
		{
			String paramName = (String)it.next();
			if (paramName.startsWith(OPENOPTIONSWITHDOT))
			{
				String paramValue = (String)parameters.get(paramName);
				if ((paramValue != null)&&(paramValue.trim().equalsIgnoreCase("true")))
				    openOptions = openOptions | MQCGetter.readIntField(paramName.substring(OPENOPTIONSWITHDOT.length()));
			}
			if (paramName.startsWith(CLOSEOPTIONSWITHDOT))
			{
				String paramValue = (String)parameters.get(paramName);
				if ((paramValue != null)&&(paramValue.trim().equalsIgnoreCase("true")))
				    closeOptions = closeOptions | MQCGetter.readIntField(paramName.substring(CLOSEOPTIONSWITHDOT.length()));
			}
		}
		// A blank alternate user id or dynamic queue name becomes null, the same as not setting
		// it.
		String alternateUserId = ((parameters.get(ALTERNATEUSERID)) != null && (((String)parameters.get(ALTERNATEUSERID)).trim().length() > 0))?(String)parameters.get(ALTERNATEUSERID):null;
        String dynQueueName = ((parameters.get(DYNQUEUENAME)) != null && (((String)parameters.get(DYNQUEUENAME)).trim().length() > 0))?(String)parameters.get(DYNQUEUENAME):null;
        MQQueue queue = null;
        try {
            queue = manager.accessQueue(queueName, openOptions,remoteManager, dynQueueName , alternateUserId );
        }catch(MQException mqex) {
        	// 2100: object already exists, so open the dynamic queue directly by name
        	if (mqex.reasonCode==2100)
        		queue = manager.accessQueue(dynQueueName , openOptions, remoteManager, null , alternateUserId );
        	else {
        		// Any other reason code is printed and rethrown unchanged.
        		mqex.printStackTrace();
        		throw mqex;
        	}
        }
		// closeOptions is only overwritten when some flag was set, so otherwise the queue keeps
		// its default close options.
		if (closeOptions != 0) {queue.closeOptions = closeOptions;}
		return queue;
	}

}
