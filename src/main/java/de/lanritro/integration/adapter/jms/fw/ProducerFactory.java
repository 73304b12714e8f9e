/*
 * Creates the sending side of a Context: a QueueSender on its queue or a TopicPublisher on its
 * topic, chosen by the approach flag, and stores it on the Context, which refuses it with
 * ContextException if the Context is a receiver.
 */
package de.lanritro.integration.adapter.jms.fw;

import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.QueueSession;
import javax.jms.TopicSession;

/**
 * creates Producer
 *
 */
public class ProducerFactory {

	private ProducerFactory()
	{
	}
	
	public static void createProducer (Context jctx) throws JMSException, ContextException {
		
		Object o = null;
		
		if (jctx.getApproach())
			o =  ((QueueSession)jctx.getSession()).createSender(jctx.getQueue());
		
		if (!jctx.getApproach())
			o =	((TopicSession)jctx.getSession()).createPublisher(jctx.getTopic());
		
		jctx.setMessageProducer((MessageProducer)o);
	}
}
