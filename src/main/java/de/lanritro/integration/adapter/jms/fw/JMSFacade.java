/*
 * Single entry point that builds a Context from its settings and wires up connection, destination,
 * session and producer or consumer in one call.
 */
package de.lanritro.integration.adapter.jms.fw;

import javax.jms.JMSException;
import javax.naming.NamingException;

public class JMSFacade {
	
	private static Context initContext(boolean approach, boolean dir, String conn_fac, String obj, javax.naming.Context nctx, boolean transacted, int ack) {		
		Context jctx = new Context(approach, dir, conn_fac, obj, nctx, transacted, ack);
		return jctx;
	}

	public static void setLogin(Context jctx, String login, String password) {
		if (login != null && login.trim().length() > 0 && password != null && password.trim().length() > 0) {
			jctx.setLogin(login, password);
		}
	}

	/**
	 * Optional settings are applied only when meaningful: the filter only if it has non-whitespace
	 * text, the login only if both login and password do, otherwise the connection opens without
	 * credentials. Topic parameters are always stored.
	 */
	public static Context createContext(boolean approach, boolean dir, 
										String conn_fac, String obj, 
										javax.naming.Context nctx, 
										String sub, String clientId, String filter, boolean durable, 
										boolean transacted, int ack_mode, String login, String password) 
										throws JMSException, ContextException, NamingException, JMSUtilException {
		
		Context jctx = initContext(approach, dir, conn_fac, obj, nctx, transacted, ack_mode);
		jctx.setTopicParams(sub, clientId, durable);
		if (filter != null && filter.trim().length() > 0) {
			jctx.setFilter(filter);
		}

		setLogin(jctx, login, password);		
		
		return activateContext(dir, jctx);
	}	

	/**
	 * Order matters: the connection must exist before the session, and the destination and session
	 * before a producer or consumer is made from them. A sender gets a producer; a receiver gets a
	 * consumer and, for queues, also a browser. The connection is not started here.
	 */
	private static Context activateContext(boolean dir, Context jctx) throws NamingException, JMSException, ContextException {

		ConnectionFactory.createConnection(jctx);

		if (jctx.getApproach())
			QueueFactory.getQueue(jctx);

		if (!jctx.getApproach()) {
			TopicFactory.getTopic(jctx);
		}
		
		SessionFactory.getSession(jctx);

		if (!dir)
			ProducerFactory.createProducer(jctx);
		if (dir)
			ConsumerFactory.createReceiver(jctx);
		if (dir && jctx.getApproach())
			ConsumerFactory.createBrowser(jctx);		

		return jctx;
	}
}
