/*
 * Resolves the Context's object id in its naming context and stores the result as the Context's
 * queue; a bound object that is not a Queue, or a pub/sub Context, ends in ContextException.
 */
package de.lanritro.integration.adapter.jms.fw;

import javax.jms.Queue;
import javax.naming.NamingException;

/**
 * get the queue (p2p messaging model)
 *
 */
public class QueueFactory {
	
	private QueueFactory(){}
	
	public static void getQueue(Context jctx) throws NamingException, ContextException, ContextException {
		
		try {
			jctx.setQueue((Queue)jctx.getNamingContext().lookup(jctx.getObjectId()));
		}
		catch (ClassCastException ex){
			throw new ContextException(ex.getClass().toString() + " : " + ex.getMessage());
		}		
	}
}
