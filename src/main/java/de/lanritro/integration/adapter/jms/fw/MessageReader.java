/*
 * Turns received JMS messages into plain Java values. getContent picks a reader by the runtime
 * message type and returns a String for text and object messages or a byte array for stream and
 * bytes messages. getHeaders collects user properties and selected JMS headers into a string map,
 * and MsgReader2ObjectToString wraps a content value in a ContentHolder for further conversion.
 * MessageReader2 reuses getContent for stream and bytes messages.
 */
package de.lanritro.integration.adapter.jms.fw;

import de.lanritro.integration.util.sax.serializationfw.SerializatorFacade;

import gnu.xml.pipeline.TextConsumer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageEOFException;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;

import org.xml.sax.SAXException;

/**
 * reads different types of JMS messages
 * Objects are converted to xml.
 * 
 *
 */
public class MessageReader {

	/**
	 * null becomes an empty text holder; Strings and byte arrays are wrapped as they are; any
	 * other object is held as its toString text.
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

	/**
	 * The casts pick the private overloads at compile time, so each branch reads with the matching
	 * reader; any other type, such as MapMessage, throws UnknownMessageTypeException.
	 */
	public static Object getContent(Message msg) throws JMSException, UnknownMessageTypeException, IOException {

		if (msg instanceof TextMessage)
			return ((TextMessage) msg).getText();
		if (msg instanceof StreamMessage)
			return getContent((StreamMessage) msg);
		if (msg instanceof BytesMessage)
			return getContent((BytesMessage) msg);
		if (msg instanceof ObjectMessage)
			return getContent((ObjectMessage) msg);

		throw new UnknownMessageTypeException("Unsupported JMS message type. (" + msg.getClass().toString() + ")");
	}

	/**
	 * The message's object is serialized as XML text collected in a StringWriter through a
	 * TextConsumer; a SAXException is rethrown unchecked.
	 */
	private static String getContent(ObjectMessage msg) throws JMSException, IOException {
	 
	 StringWriter sw = new StringWriter();
	 TextConsumer consumer = new TextConsumer(sw);
	 
	 try {
		 SerializatorFacade.serialize(msg.getObject(), consumer);
	 } catch (SAXException sxex){
		 throw new RuntimeException(sxex);
	 }
	 
		sw.close();
		return sw.toString();
	 }
	 
	 /**
	  * Makes two passes over the stream. The first appends items while each one is a byte array;
	  * if the stream ends there, MessageEOFException ends the method and the concatenated bytes
	  * are returned, so items [1,2] and [3] give {1,2,3}. If any item is not a byte array, null
	  * included, the message is reset to its start, the buffer cleared, and every item written
	  * again through Java object serialization, so the result is an object stream. In both passes
	  * the EOF exception is the normal end.
	  */
	 private static byte[] getContent(StreamMessage msg) throws JMSException, IOException {
	 
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
	
		Object obj = null;
	
		ObjectOutputStream oos = null;
	
		try {
			while (true) {
				obj = msg.readObject();
	
				if (obj instanceof byte[]) {
					byte[] buff = (byte[]) obj;
					baos.write(buff);
				} else
					break;
			}
	
			msg.reset();
			baos.reset();
			oos = new ObjectOutputStream(baos);
			
			while (true) {
				obj = msg.readObject();
				oos.writeObject(obj);
			}			
		}
		catch (MessageEOFException ex){			
		}
		finally {
			if (oos != null)
				oos.close();
		}
	
		return baos.toByteArray();
	}

	private static byte[] getContent(BytesMessage msg) throws JMSException {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			int l = 0;
			byte[] buff = new byte[4096];
	
			// readBytes reads from the current position, so a message already partly read yields
			// only the rest; only the l bytes filled by each read are copied.
			while ((l = msg.readBytes(buff)) != -1) {
				baos.write(buff, 0, l);
			}
		} 
		finally {
			try {
				baos.close();
			}
			catch (Exception ex) {
			}
		}
	
		return baos.toByteArray();
	}

	/**
	 * @param msg
	 * @return a Map containing header strings
	 * @throws JMSException
	 */
	public static Map getHeaders(Message msg) throws JMSException{
	 
	 // User properties come first, each stored as String.valueOf its value; JMSMessageID and
	 // JMSCorrelationID are added after them when present and replace a property of the same name.
	 // A reply destination is kept only if it is a Queue with a name, so a Topic reply-to is left
	 // out.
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
