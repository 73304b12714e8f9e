/*
 * Creates the receiving side of a Context from its session and destination: a queue receiver or a
 * topic subscriber, durable or not, and for queues a browser, each stored back on the Context. A
 * message selector is applied only when the Context's filter holds non-whitespace text. The
 * session must already exist and be a QueueSession or TopicSession matching the approach, or the
 * casts fail.
 */
package de.lanritro.integration.adapter.jms.fw;

import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.QueueBrowser;
import javax.jms.QueueSession;
import javax.jms.TopicSession;

/**
 * creates Consumer and Browser
 */
public class ConsumerFactory {

	private ConsumerFactory(){}
	
	public static void createReceiver(Context jctx)throws JMSException, ContextException {
		
		Object o = null;
			
		if (jctx.getApproach()) {					
			if (filterTest(jctx))
				o = ((QueueSession)jctx.getSession()).createReceiver(jctx.getQueue(), jctx.getFilter());
			else
				o = ((QueueSession)jctx.getSession()).createReceiver(jctx.getQueue());
		}
		
		if (!jctx.getApproach()) {
			if (jctx.getDurable()) {
				// With a selector the last argument true sets noLocal, so messages published on
				// this same connection are not delivered; without a selector the default overloads
				// are used. Durable subscriptions are keyed by the subscription name from
				// setTopicParams.
				if (filterTest(jctx))
					o = ((TopicSession)jctx.getSession()).createDurableSubscriber(jctx.getTopic(), jctx.getSubId(), jctx.getFilter(), true);
				else
					o = ((TopicSession)jctx.getSession()).createDurableSubscriber(jctx.getTopic(), jctx.getSubId());				
			}
			else {			
				if (filterTest(jctx))
					o = ((TopicSession)jctx.getSession()).createSubscriber(jctx.getTopic(), jctx.getFilter(), true);
				else		
					o = ((TopicSession)jctx.getSession()).createSubscriber(jctx.getTopic());
			}
		}
				
		// setMessageConsumer throws ContextException if the Context is a sender Context.
		jctx.setMessageConsumer((MessageConsumer)o);
	}
	
	public static void createBrowser(Context jctx)throws JMSException, ContextException {
		
		QueueBrowser browser = null;
		
			if (filterTest(jctx))
				browser = ((QueueSession)jctx.getSession()).createBrowser(jctx.getQueue(), jctx.getFilter());
			else
				browser = ((QueueSession)jctx.getSession()).createBrowser(jctx.getQueue());
				
		jctx.setQueueBrowser(browser);
	}	

	/**
	 * True only for a non-null filter with at least one non-whitespace character; a filter of "  "
	 * gives false.
	 */
	private static boolean filterTest (Context jctx){
				
		String filter = jctx.getFilter();
		
		if (filter != null && filter.trim().length() >= 1)
			return true;
		else
			return false;
	}
}
