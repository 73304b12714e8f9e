/*
 * Builds JMS text messages from the Context's session and applies headers through HeaderSetter;
 * the second overload then sets the given string as the body.
 */
package de.lanritro.integration.adapter.jms.fw;

import java.util.Hashtable;

import javax.jms.JMSException;
import javax.jms.TextMessage;
import javax.naming.NamingException;

public class TextMessageFactory {

	//---------------------------
	// constructor
	//---------------------------
	private TextMessageFactory(){}

	//---------------------------
	// createMessage
	//---------------------------	
	public static TextMessage createMessage(Context jctx, Hashtable headers) throws JMSException, NamingException{
		
		TextMessage msg = jctx.getSession().createTextMessage();
		
		HeaderSetter.setHeader(jctx, headers, msg);
		
		return msg;
		
	}
	
	public static TextMessage createMessage(Context jctx, Hashtable ht, String body) throws JMSException, NamingException{
		
		TextMessage msg = createMessage(jctx, ht);
		// The header-only overload runs first, so both methods share the same session and header
		// handling.
		msg.setText(body);
		
		return msg;
	}	
	
	
}
