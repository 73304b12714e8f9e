/*
 * Opens a JMS session for a Context and stores it on that Context. A true approach flag gives a
 * queue session and false a topic session, both using the context's transacted and acknowledge
 * settings. A configured client ID is put on the connection before the session is made.
 */
package de.lanritro.integration.adapter.jms.fw;

import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.TopicConnection;

public class SessionFactory {
	
	//---------------------------
	// constructor
	//---------------------------
	private SessionFactory(){}

	//---------------------------
	// getSession
	//---------------------------	
	public static void getSession(Context jctx) throws JMSException{
		
		setClientId(jctx);	
		
		if(jctx.getApproach()){ // Point-to-Point
			
			QueueConnection conn = (QueueConnection)jctx.getConnection();
	        jctx.setSession(conn.createQueueSession(jctx.isTransacted(), jctx.getAckMode()));
			
		}
		
		if(!jctx.getApproach()){ // PubSub
			
			TopicConnection conn = (TopicConnection)jctx.getConnection();
	        jctx.setSession(conn.createTopicSession(jctx.isTransacted(), jctx.getAckMode()));

		}
		
	}
	
	//---------------------------
	// setClientId
	//---------------------------		
	public static void setClientId(Context jctx) throws JMSException {
		
		String ClientId = jctx.getClientID();
		
		// Null, empty and whitespace-only IDs are skipped, which leaves the connection's client ID
		// untouched.
		if( ClientId != null && ClientId.length() != 0 && ! ClientId.trim().equalsIgnoreCase("")){
				
				jctx.getConnection().setClientID(jctx.getClientID());
		
		}
		
	}
	
}
