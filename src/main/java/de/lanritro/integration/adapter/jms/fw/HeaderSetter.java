/*
 * Copies a table of header entries onto an outgoing JMS message, sending the correlation id and
 * reply-to entries to their JMS setters and every other entry to a string property.
 */
package de.lanritro.integration.adapter.jms.fw;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.naming.NamingException;

public class HeaderSetter {

	public static void setHeader (Context jmsContext, Hashtable headers, Message msg) 
		throws JMSException, NamingException {
		
		// Keys and values must be Strings or the casts throw ClassCastException; an empty table
		// leaves the message unchanged. Example: {JMSReplyTo=replyQ, prio=high} sets the reply
		// destination to the object bound as replyQ and adds string property prio=high.
		Enumeration en = headers.keys();
		while (en.hasMoreElements()){
			
			String id = (String)en.nextElement();
			String val = (String)headers.get(id);
			
			if (id.equals("JMSCorrelationID"))
				msg.setJMSCorrelationID(val);
			else if (id.equals("JMSReplyTo"))
				msg.setJMSReplyTo(getReplyDestination(jmsContext, val));
			else
				msg.setStringProperty(id, val);
		}
	}
	
	/**
	 * The value is a JNDI name resolved in the Context's naming context, not a plain queue name.
	 */
	private static Destination getReplyDestination (Context jmsCtx, String destId) throws NamingException {
			
		return (Destination)jmsCtx.getNamingContext().lookup(destId);
	}
}
