/*
 * Looks up the context's object ID in its naming context and stores the result as the Context's
 * topic.
 */
package de.lanritro.integration.adapter.jms.fw;

import javax.jms.Topic;
import javax.naming.NamingException;

public class TopicFactory {

	//---------------------------
	// constructor
	//---------------------------
	private TopicFactory(){}

	//---------------------------
	// getTopic
	//---------------------------	
	public static void getTopic(Context jctx) throws NamingException, ContextException, ContextException{		
		
		try{
			
			jctx.setTopic((Topic)jctx.getNamingContext().lookup(jctx.getObjectId()));
			
		} catch (ClassCastException ex) {
			
			// A bound object that is not a Topic surfaces as a ContextException carrying the cast
			// error's class and message.
			throw new ContextException(ex.getClass().toString()+" : " +ex.getMessage());
			
		}
		
	}
	
}
