/*
 * Opens the JMS connection for a Context. The connection factory is looked up in the naming
 * context under the Context's factory id and stored on the Context. It is then cast to the queue
 * or topic variant chosen by the approach flag, and the connection it creates, with or without
 * credentials, is stored on the Context for later steps to use. A lookup result of the wrong type
 * surfaces as ContextException instead of ClassCastException.
 */
package de.lanritro.integration.adapter.jms.fw;

import javax.jms.JMSException;
import javax.jms.QueueConnectionFactory;
import javax.jms.TopicConnectionFactory;
import javax.naming.NamingException;

/**
 * creates the connection
 * 
 *
 */
public class ConnectionFactory {

	private ConnectionFactory (){}
	
	public static final void createConnection (Context jctx, String login, String passwd) 
		throws NamingException, JMSException, ContextException {
		
		try {
			// The factory is stored before the cast, so the Context keeps it even when the cast to
			// the queue or topic variant fails.
			javax.jms.ConnectionFactory cf = (javax.jms.ConnectionFactory)jctx.getNamingContext().lookup(jctx.getConnectionFactoryId());
			jctx.setConnectionFactory(cf);
			if (jctx.getApproach())
				jctx.setConnection (((QueueConnectionFactory)cf).createQueueConnection(login, passwd));
			else
				jctx.setConnection (((TopicConnectionFactory)cf).createTopicConnection(login, passwd));		
		}
		catch (ClassCastException ex){
			throw new ContextException(ex.getClass().toString()+" : "+ex.getMessage());
		}
	}
	
	public static final void createConnection (Context jctx) 
		throws NamingException, JMSException, ContextException {
		
		// Credentials are used only when the login has non-whitespace text; the password is passed
		// as stored and may be null or empty. A login of only spaces falls through to the branch
		// without credentials.
		if (jctx.getLogin() != null && jctx.getLogin().trim().length() > 0){
			createConnection(jctx, jctx.getLogin(), jctx.getPassword());
		}
		else {
			try {
				javax.jms.ConnectionFactory cf = (javax.jms.ConnectionFactory)jctx.getNamingContext().lookup(jctx.getConnectionFactoryId());
				jctx.setConnectionFactory(cf);
				if (jctx.getApproach())
					jctx.setConnection (((QueueConnectionFactory)cf).createQueueConnection());
				else
					jctx.setConnection (((TopicConnectionFactory)cf).createTopicConnection());		
			}
			catch (ClassCastException ex){
				throw new ContextException(ex.getClass().toString()+" : "+ex.getMessage());
			}			
		}	
	}
}
