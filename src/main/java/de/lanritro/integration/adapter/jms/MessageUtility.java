/*
 * Static helpers read adapter parameters from a string Hashtable, build JMS messages and send or
 * publish them through a Context's producer. They also receive or browse through its consumer or
 * browser, and write received messages out as raw bytes or dom4j XML. Sending runs getHeaders,
 * then getMessage, then sendMessage or publishMessage. Receiving runs receiveMessage,
 * getSubMessage or browseMessages, then saveMessage, saveMessageAsXML, saveMessagesAsXML or
 * countMessages. Keys such as approach, msg_type and timeout are shared across methods, and
 * ParameterValidator.check is where the mandatory ones are required.
 */
package de.lanritro.integration.adapter.jms;

import de.lanritro.integration.adapter.jms.fw.BytesMessageFactory;
import de.lanritro.integration.adapter.jms.fw.ContentHolder;
import de.lanritro.integration.adapter.jms.fw.Context;
import de.lanritro.integration.adapter.jms.fw.ContextException;
import de.lanritro.integration.adapter.jms.fw.MessageReader;
import de.lanritro.integration.adapter.jms.fw.ObjectMessageFactory;
import de.lanritro.integration.adapter.jms.fw.StreamMessageFactory;
import de.lanritro.integration.adapter.jms.fw.TextMessageFactory;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.util.PropertyParser;
import de.lanritro.integration.util.sax.serializationfw.SerializatorFacade;
import de.lanritro.integration.util.x4documents.MimeTypeUtils;
import de.lanritro.integration.util.x4documents.X4Document;

import gnu.xml.pipeline.TextConsumer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.jms.BytesMessage;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageEOFException;
import javax.jms.ObjectMessage;
import javax.jms.QueueBrowser;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;
import javax.jms.TopicPublisher;
import javax.jms.TopicSubscriber;
import javax.naming.NamingException;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

public class MessageUtility 
{
    private MessageUtility()
    {
        /* private no argument constructor to prevent instantiation */
    }
    
    /**
     * Returns true only for a case-insensitive "queue", so "topic" and any other value both mean
     * topic; the approach key must be present because it is dereferenced without a null check.
     */
    public static boolean getApproach(Hashtable params)
    {
        String appr = (String)params.get("approach");

        if(appr.equalsIgnoreCase("queue"))
            return true;
        else
            return false;
    }

    /**
     * A missing value, or any value other than a case-insensitive "true", yields false.
     */
    public static boolean getDurable(Hashtable params)
    {
        String durable = (String)params.get("durable_subscription");
        if(durable!=null && durable.equalsIgnoreCase("true"))
        	return true;
        else
        	return false;
    }

    /**
     * Follows the same rule as getDurable: only a case-insensitive "true" enables a transacted
     * session.
     */
    public static boolean getTransacted(Hashtable params)
    {
        String transacted = (String)params.get("transacted");
        if(transacted!=null && transacted.equalsIgnoreCase("true"))
        	return true;
        else
        	return false;
    }

    /**
     * The Context's producer must be a QueueSender or the cast throws ClassCastException; messages
     * always go out persistent, with priority and time-to-live taken from the parameters.
     */
    public static void sendMessage(Context jctx, Hashtable ht, Message msg) throws ContextException, JMSException
    {
    	QueueSender sdr = (QueueSender)jctx.getMessageProducer();
    	sdr.send(msg, DeliveryMode.PERSISTENT, getPriority(ht), getTimetoLive(ht));
    }

    /**
     * This is the topic counterpart of sendMessage, and the producer must be a TopicPublisher.
     */
    public static void publishMessage(Context jctx, Hashtable ht, Message msg) throws ContextException, JMSException
    {
        TopicPublisher pub = (TopicPublisher)jctx.getMessageProducer();
        pub.publish(msg, DeliveryMode.PERSISTENT, getPriority(ht), getTimetoLive(ht));
    }

    /**
     * A missing or non-numeric msg_priority leaves the JMS default priority of 4; for example "7"
     * gives 7, while "high" or null gives 4. Numbers outside the JMS range are passed to the send
     * call unchanged.
     */
    private static int getPriority(Hashtable params)
    {
    	int priority = 4;
        try
        {
            priority = Integer.parseInt((String)params.get("msg_priority"));
        }
        catch(Exception e)
        {

        }
        return priority;
    }

    /**
     * A missing or unparsable msg_expiration_time gives 0, which JMS treats as a message that
     * never expires.
     */
    private static long getTimetoLive(Hashtable params)
    {
    	long exp_time = 0l;
        try
        {
            exp_time = Long.parseLong((String)params.get("msg_expiration_time"));
        }
        catch(Exception e)
        {

        }
        return exp_time;
    }
    
    /**
     * A missing or unparsable timeout gives 0, and a receive with zero blocks until a message
     * arrives.
     */
    private static long getTimeOut(Hashtable params)
    {
        long timeout = 0l;
        try
        {
            timeout = Integer.parseInt((String)params.get("timeout"));
        }
        catch(Exception e)
        {

        }
        return timeout;
    }
    
    /**
     * A null from receive means the timeout elapsed with no message; it is turned into
     * TimeoutExceededException so callers never get null back.
     */
    public static Message receiveMessage(Context jctx, Hashtable params) throws TimeoutExceededException, ContextException, JMSException
    {
    	QueueReceiver rec = (QueueReceiver)jctx.getMessageConsumer();

    	Message msg = rec.receive(getTimeOut(params));

    	if(msg==null)
    		throw new TimeoutExceededException("jms timeout exceeded");

    	return msg;
    }
    
    /**
     * Browsing leaves the messages on the queue; the returned enumeration is meant to be consumed
     * by saveMessagesAsXML or countMessages.
     */
    public static Enumeration browseMessages(Context jctx, Hashtable params) throws TimeoutExceededException, ContextException, JMSException
    {
    	QueueBrowser browser = jctx.getQueueBrowser();
    	Enumeration msgs = browser.getEnumeration(); 
    	if(msgs==null)
    		throw new TimeoutExceededException("jms timeout exceeded");
    	
    	return msgs;
    }
    
    /**
     * This is the topic counterpart of receiveMessage: the consumer must be a TopicSubscriber, and
     * a null after the timeout becomes TimeoutExceededException.
     */
    public static Message getSubMessage(Context jctx, Hashtable params) throws TimeoutExceededException, ContextException, JMSException
    {
        TopicSubscriber sub = (TopicSubscriber)jctx.getMessageConsumer();
        Message msg = sub.receive(getTimeOut(params));
        if(msg==null) throw new TimeoutExceededException("jms timeout exceeded");
        return msg;
    }

    /**
     * Object and text messages are given the document's string form, while bytes and stream
     * messages are given its byte array.
     */
    private static Message getObjectMessage(Context jctx, Hashtable params,
            Hashtable headers, X4Document doc) throws IOException, JMSException, NamingException
    {
        ObjectMessage msg = ObjectMessageFactory.createMessage(jctx, headers, doc.getAsString());
        return msg;
    }

    private static Message getBytesMessage(Context jctx, Hashtable params,
            Hashtable headers, X4Document doc) throws IOException, JMSException, NamingException
    {
        BytesMessage msg = BytesMessageFactory.createMessage(jctx, headers, doc.getAsByteArray());
        return msg;
    }

    private static Message getTextMessage(Context jctx, Hashtable params,
            Hashtable headers, X4Document doc) throws IOException,
            DocumentException, JMSException, NamingException
    {
        TextMessage msg = TextMessageFactory.createMessage(jctx, headers, doc.getAsString());
        return msg;
    }

    /**
     * Builds the JMS property table: a blank or missing msg_property gives an empty table,
     * otherwise PropertyParser parses it. Non-blank JMSCorrelationID and JMSReplyTo parameters are
     * then added and override parsed entries of the same name; for example, a blank msg_property
     * with JMSCorrelationID "abc" yields {JMSCorrelationID=abc}.
     */
    public static Hashtable getHeaders(Hashtable params) throws IOException
    {
    	Hashtable ht = null;
        String headers = (String)params.get("msg_property");
        if(headers==null || headers.trim().equalsIgnoreCase("") || headers.length() == 0)
        {
        	ht = new Hashtable();
        }
        else
        {
        	ht = PropertyParser.parse(headers);
        }

        String corrId = (String)params.get("JMSCorrelationID");
        String replyTo = (String)params.get("JMSReplyTo");
        
        if(corrId!=null && corrId.trim().length()>0)
        	ht.put("JMSCorrelationID", corrId);
        
        if(replyTo!=null && replyTo.trim().length()>0)
        	ht.put("JMSReplyTo", replyTo);

        return ht;
    }

    private static Message getStreamMessage(Context jctx, Hashtable params,
            Hashtable headers, X4Document doc) throws IOException, JMSException, NamingException
    {
        StreamMessage msg = StreamMessageFactory.createMessage(jctx, headers, doc.getAsByteArray());
        return msg;
    }

    /**
     * Picks the factory by case-insensitive msg_type and returns null for any other value;
     * msg_type must be non-null, which ParameterValidator enforces for SEND.
     */
    public static Message getMessage(Context jctx, Hashtable params,
    								 Hashtable headers, X4Document doc) throws DocumentException, IOException, JMSException, NamingException
    {
        String type = (String)params.get("msg_type");

        if(type.equalsIgnoreCase("text"))
        	return getTextMessage(jctx, params, headers, doc);
        else if(type.equalsIgnoreCase("bytes"))
        	return getBytesMessage(jctx, params, headers, doc);
        else if(type.equalsIgnoreCase("stream"))
        	return getStreamMessage(jctx, params, headers, doc);
        else if(type.equalsIgnoreCase("object"))
        	return getObjectMessage(jctx, params, headers, doc);
        
        return null;
    }
    
    /* METHODS FOR EVALUATION OF RECEIVED MESSAGES */
    public static String getMessageMimeType(Message msg) throws UnknownMessageTypeException
    {
    	// Null passes through as null. Text messages map to text/plain and the other three kinds
    	// to application/octet-stream, while any other Message implementation raises
    	// UnknownMessageTypeException.
    	if(msg==null)return null;
    	
    	if(msg instanceof BytesMessage)
    		return "application/octet-stream";
    	else if(msg instanceof StreamMessage)
    		return "application/octet-stream";
    	else if(msg instanceof TextMessage)
    		return "text/plain";
    	else if(msg instanceof ObjectMessage)
    		return "application/octet-stream";	
    	else
    		throw new UnknownMessageTypeException(msg.getClass().toString());
    }
    
    /**
     * Text is labelled UTF-8, which matches the raw fallback in saveTextMessage. The other kinds
     * get the platform default from file.encoding, converted to an IANA name, since
     * saveStreamMessage encodes non-byte fields with the default charset.
     */
    public static String getMessageEncoding(Message msg) throws UnknownMessageTypeException
    {
    	if(msg==null) return null;
    	
    	String encoding = null;
    	if(msg instanceof BytesMessage)
    		encoding = MimeTypeUtils.getIANAEncodingName(System.getProperty("file.encoding"));
    	else if(msg instanceof StreamMessage)
    		encoding = MimeTypeUtils.getIANAEncodingName(System.getProperty("file.encoding"));
    	else if(msg instanceof TextMessage)
    		encoding = "UTF-8";
    	else if(msg instanceof ObjectMessage)
    		encoding = MimeTypeUtils.getIANAEncodingName(System.getProperty("file.encoding"));	
    	else
    		throw new UnknownMessageTypeException(msg.getClass().toString());
    	return encoding;
    }

    /**
     * Dispatches on the concrete message kind; a null message writes nothing and leaves os
     * untouched, and an unknown kind raises UnknownMessageTypeException.
     */
    public static void saveMessage(Message msg, OutputStream os) throws IOException, JMSException, UnknownMessageTypeException
    {	
    	if(msg==null) return;
    	
    	if(msg instanceof BytesMessage)
    		saveBytesMessage((BytesMessage)msg, os);
    	else if(msg instanceof StreamMessage)
    		saveStreamMessage((StreamMessage)msg, os);
    	else if(msg instanceof TextMessage)
    		saveTextMessage((TextMessage)msg, os);
    	else if(msg instanceof ObjectMessage)
    		saveObjectMessage((ObjectMessage)msg, os);	
    	else
    		throw new UnknownMessageTypeException(msg.getClass().toString());
    }
    
	/**
	 * The object payload is serialized as SAX events into a TextConsumer that writes to os. SAX
	 * failures are rethrown unchecked, so the signature stays limited to IOException and
	 * JMSException.
	 */
	private static void saveObjectMessage(ObjectMessage message, OutputStream os) throws IOException, JMSException
    {
		TextConsumer consumer = new TextConsumer(os);
		
		try
		{
			SerializatorFacade.serialize(message.getObject(), consumer);
		}
		catch (SAXException sxex)
		{
			throw new RuntimeException(sxex);
		}
	}
	
	/**
	 * Text that parses as XML is re-serialized through XMLWriter, and text that fails to parse is
	 * written verbatim as UTF-8 bytes. In both cases os is closed afterwards and any close failure
	 * is ignored.
	 */
	private static void saveTextMessage(TextMessage msg, OutputStream os) throws IOException, JMSException
	{
		try
		{
			String content = (String)msg.getText();
			try
			{
				// parse without resolving external entities or DTDs
				SAXReader reader = new SAXReader();
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				Document doc = reader.read(new StringReader(content));
				XMLWriter wr = new XMLWriter(os);
				wr.write(doc);
				wr.close();
			}
			 catch (DocumentException | SAXException ex)
			{
				os.write(msg.getText().getBytes("UTF-8"));
			}
		}
		finally
		{
			try{os.close();}
			catch(Exception e) {}
		}
	}

	/**
	 * A StreamMessage has no length, so reading goes on until readObject signals the end with
	 * MessageEOFException. Byte array fields are copied unchanged; every other field, including
	 * null, is written as its String.valueOf text in the default charset, so an int 42 becomes the
	 * two bytes "42".
	 */
	private static void saveStreamMessage(StreamMessage msg, OutputStream os) throws IOException, JMSException
	{
		try
		{
			for(;;)
			{
				try
				{
					Object obj = msg.readObject();
					if(obj instanceof byte[])
					{
						byte[] buff = (byte[])obj;
						os.write(buff);
					}
					else
					{
						os.write(String.valueOf(obj).getBytes());
					}
				}
				catch(MessageEOFException e)
				{
					break;
				}
			}
		}
		finally
		{
			try{os.close();}
			catch(Exception e) {}
		}
	}

	private static void saveBytesMessage(BytesMessage msg, OutputStream os) throws IOException, JMSException
	{
		try
		{
			int l = 0;
			byte[] buff = new byte[4096];
			// readBytes returns -1 at the end of the body, so a 10000-byte body is copied in
			// chunks of 4096, 4096 and 1808 bytes.
			while ((l = msg.readBytes(buff))!= -1)
			{
				os.write(buff, 0, l);
			}
		}
		finally
		{
			try{os.close();}
			catch(Exception e) {}
		}
	}

	/**
	 * Builds a document element with headers and body through flushAsXML. Any failure is logged
	 * and null is returned, so callers must check for null rather than catch an exception.
	 */
	public static Document saveMessageAsXML(Message msg, boolean base64) throws IOException
    {
		try
		{
	        ContentHolder content = MessageReader.MsgReader2ObjectToString(MessageReader.getContent(msg));
	        Map headers = MessageReader.getHeaders(msg);
	        return flushAsXML(headers, content, base64);
		}
		catch(Exception e)
		{
			LogHelper.generalError(e);
		}
		
		return null;
    }
	
	/**
	 * Builds one documents root that holds a headers-only document element per message. The
	 * enumeration is consumed and cannot be read again, and failures are logged and give null.
	 */
	public static Document saveMessagesAsXML(Enumeration msgs)  throws IOException
	{
		try
		{
			Document doc = DocumentFactory.getInstance().createDocument();
			Element rootEl = doc.addElement("documents");
			while(msgs.hasMoreElements())
			{
				Map headers = MessageReader.getHeaders((Message)msgs.nextElement());
				rootEl.add(flushHeadersAsXML(headers).getRootElement());
			}
			return doc;			
		}
		catch(Exception e)
		{
			LogHelper.generalError(e);
		}
		
		return null;
	}
	
	/**
	 * Walks the enumeration only to count it; three messages yield a documents element whose text
	 * is 3.
	 */
	public static Document countMessages(Enumeration msgs) throws IOException
	{
		try
		{
			Document doc = DocumentFactory.getInstance().createDocument();
			Element rootEl = doc.addElement("documents");
			int numMsgs = 0;
			while(msgs.hasMoreElements())
			{
				msgs.nextElement();
				numMsgs++;
			}
			rootEl.setText(String.valueOf(numMsgs));
			return doc;
		}
		catch(Exception e)
		{
			LogHelper.generalError(e);
		}
		
		return null;
	}
    
    /**
     * The layout is a document root holding headers, made of name/value pairs, and a body. With
     * base64 set the body is always Base64 text; otherwise the content is embedded as parsed XML
     * and falls back to Base64 when getDocument throws or returns null. Header values must be
     * Strings or the cast throws.
     */
    private static Document flushAsXML(Map headers, ContentHolder content, boolean base64) throws IOException
    {
        String key  = null;
        String val = null;
        Iterator it = headers.keySet().iterator();
        
        Document doc = DocumentFactory.getInstance().createDocument();
        Element rootEl = doc.addElement("document");
        Element headersEl = rootEl.addElement("headers");
        Element bodyEl = rootEl.addElement("body");

        while(it.hasNext())
        {
            key = (String)it.next();
            val = (String)headers.get(key);
            Element headerEl = headersEl.addElement("header");
            Element nameEl = headerEl.addElement("name");
            nameEl.setText(key);
            Element valEl = headerEl.addElement("value");
            valEl.setText(val);
        }
        
        Document bodyDoc = null;

        if(base64)
        {
            bodyEl.addText(content.getAsBase64EncodedString());
        }
        else
        {
            try
            {
                bodyDoc = content.getDocument();
                bodyEl.add(bodyDoc.getRootElement());
            }
            catch(Exception e)
            {
                
            }
            
            if(bodyDoc==null)
                bodyEl.addText(content.getAsBase64EncodedString());
        }

        return doc;
    }

    /**
     * Uses the same header layout as flushAsXML but adds no body element, which suits browsing,
     * where only headers are reported.
     */
    private static Document flushHeadersAsXML(Map headers) throws IOException
    {
        String key  = null;
        String val = null;
        Iterator it = headers.keySet().iterator();
        
        Document doc = DocumentFactory.getInstance().createDocument();
        Element rootEl = doc.addElement("document");
        Element headersEl = rootEl.addElement("headers");

        while(it.hasNext())
        {
            key = (String)it.next();
            val = (String)headers.get(key);
            Element headerEl = headersEl.addElement("header");
            Element nameEl = headerEl.addElement("name");
            nameEl.setText(key);
            Element valEl = headerEl.addElement("value");
            valEl.setText(val);
        }

        return doc;
    }
}
