/*
 * Static helpers around MQ queue calls: sendMessage puts a message and returns its id, the
 * getMessage variants get one and return its body bytes, getMessageMsg returns the filled
 * MQMessage itself, and the two cleanup methods close a queue or roll back and disconnect a
 * manager. Callers supply the already open manager, queue, message and option objects, and no
 * state is kept between calls.
 */
package de.lanritro.integration.adapter.mqseries;

import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import java.io.IOException;

import org.apache.log4j.Logger;

public class Facade {
	
	private static final Logger logger = Logger.getLogger(Facade.class);
	
	public Facade() {}

	public static String sendMessage (MQQueueManager manager, MQQueue queue, MQMessage msg, MQPutMessageOptions pmo) throws MQException
	{
		// The put fills in msg.messageId, so the id can only be read after it; the bytes are
		// turned into a String with the platform default charset.
		queue.put(msg, pmo);
		return new String(msg.messageId);
	}
	public static byte[] getMessage (MQQueueManager manager,MQQueue queue, MQMessage msg, MQGetMessageOptions gmo) throws MQException, IOException {
	    queue.get(msg,gmo);
	    // The buffer is sized from the data length the get has just set, so readFully reads the
	    // whole body in one call.
	    byte[] buff = new byte[msg.getDataLength()];
	    msg.readFully(buff);
	    return buff;
	}
	public static byte[] getMessage (MQQueueManager manager, MQQueue queue, MQMessage msg, MQGetMessageOptions gmo, int maxMessageSize) throws MQException, IOException	{
	    queue.get(msg,gmo,maxMessageSize);
	    byte[] buff = new byte[msg.getDataLength()];
	    msg.readFully(buff);
	    return buff;
	}
	public static MQMessage getMessageMsg (MQQueueManager manager,MQQueue queue, MQMessage msg, MQGetMessageOptions gmo) throws MQException, IOException {
	    queue.get(msg,gmo);
	    return msg;
	}
	public static MQMessage getMessageMsg (MQQueueManager manager,MQQueue queue, MQMessage msg, MQGetMessageOptions gmo, int maxMessageSize) throws MQException, IOException {
	    queue.get(msg,gmo,maxMessageSize);
	    return msg;
	}
	public static void cleanup(MQQueue queue)
	{
		if (queue != null)
			try {queue.close();} catch (Exception ex) {logger.warn("Queue cleanup: ",ex);}
	}
	public static void cleanup(MQQueueManager manager)
	{
		if (manager != null)
			try {
				// Backing out first rolls back any uncommitted gets or puts before the connection
				// is dropped; a failure in either step is logged, not thrown.
				manager.backout();
				manager.disconnect();} catch (Exception ex) {logger.warn("Manager cleanup: ",ex);}
	}
}
