/*
 * Reads received JMS messages like MessageReader but without object-to-XML conversion: text
 * messages give their String, stream and bytes messages go to MessageReader, and every other type,
 * ObjectMessage included, raises UnknownMessageTypeException. Its wrapping and header helpers map
 * values the same way as those in MessageReader.
 */
package de.lanritro.integration.adapter.jms.fw;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;

/**
 * reads different types of JMS messages
 * 
 *
 */
public class MessageReader2 {

	/**
	 * null gives empty text, Strings and byte arrays are wrapped directly, other objects through
	 * toString.
	 */
	public static ContentHolder MsgReader2ObjectToString (Object obj){

		if (obj == null)
			return  new ContentHolder("");		

		if (obj instanceof String)
			return new ContentHolder((String)obj);

		if (obj instanceof byte[])
			return new ContentHolder((byte[])obj);			

		return new ContentHolder(obj.toString());			
	}

	public static Object getContent(Message msg) throws JMSException, UnknownMessageTypeException, IOException {

		if (msg instanceof TextMessage)
			return ((TextMessage) msg).getText();
		// stream and bytes messages are read by MessageReader
		if (msg instanceof StreamMessage)
			return MessageReader.getContent(msg);
		// MessageReader.getContent(Message) dispatches again on the runtime type, so this returns
		// the same byte array MessageReader would.
		if (msg instanceof BytesMessage)
			return MessageReader.getContent(msg);

		throw new UnknownMessageTypeException("Unsupported JMS message type. (" + msg.getClass().toString() + ")");
	}

	/**
	 * Property values are stored as text via String.valueOf; message id, correlation id and a
	 * named Queue reply-to are added afterwards and overwrite same-named properties.
	 */
	public static Map getHeaders(Message msg) throws JMSException{
	 
	 Enumeration en = msg.getPropertyNames();
	 Map store = new Hashtable();
	 
	 while(en.hasMoreElements()){
	 
		 String s = (String)en.nextElement();
		 Object obj = msg.getObjectProperty(s);
		 store.put(s, String.valueOf(obj));		 
	 }	 
	 
	 if (msg.getJMSMessageID() != null)
		 store.put("JMSMessageID", msg.getJMSMessageID());
	 
	 if (msg.getJMSCorrelationID() != null)
		 store.put("JMSCorrelationID", msg.getJMSCorrelationID());
	 
	 if (msg.getJMSReplyTo() != null && msg.getJMSReplyTo() instanceof Queue && ((Queue)msg.getJMSReplyTo()).getQueueName() != null)
		 store.put("JMSReplyTo", ((Queue)msg.getJMSReplyTo()).getQueueName());
	 
	 return store;
	}	
}
