/*
 * Carries all state of one JMS endpoint: configuration fixed at construction, such as messaging
 * model, receive or send direction, JNDI ids, naming context, transaction and acknowledge
 * settings. It also holds the JMS objects that the factory classes create and store here in turn:
 * connection factory, connection, destination, session, and producer, consumer or browser.
 * Accessors for model- or direction-specific objects throw ContextException on the wrong kind of
 * Context, so a queue Context never holds a topic and a sender never holds a consumer. start and
 * cleanup act on the stored objects and assume they were created first.
 */
package de.lanritro.integration.adapter.jms.fw;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.Session;
import javax.jms.Topic;

/**
 * the JMSContext
 *
 */
public class Context {
	
	/**
	 * QUEUE, RECEIVER and BROWSER are all true and TOPIC and SENDER false; they name the values of
	 * the plain boolean approach and direction arguments.
	 */
	static public final boolean QUEUE = true;
	static public final boolean TOPIC = false;
	static public final boolean RECEIVER = true;
	static public final boolean SENDER = false;
	static public final boolean BROWSER = true;
	
	private boolean approach; //true = point-to-point, false = pub/sub
	private boolean direction; //true = receiver, false = sender
	private Session sess;
	private Connection conn; 
	private javax.jms.ConnectionFactory cf;
	private Queue queue;
	private Topic topic;	
	private MessageConsumer cons;
	private MessageProducer prod;
	private QueueBrowser browser;
	private javax.naming.Context ctx;	
	private String conn_fac_id;
	/**
	 * JNDI name of the destination; QueueFactory looks it up for point-to-point Contexts.
	 */
	private String obj_id;
	private String login;
	private String password;	
	private int ack_mode = Session.AUTO_ACKNOWLEDGE;
	private boolean durable = false;
	private String ClientID;
	private String subscription;
	private String filter;
	private boolean transacted;
	
	public Context (boolean approach, 
					boolean direction, 
					String conn_fac_id, 
					String obj_id, 
					javax.naming.Context ctx,
					boolean transacted,
					int ack_mode) {
		this.approach = approach;
		this.direction = direction;
		this.conn_fac_id = conn_fac_id;
		this.obj_id = obj_id;
		this.ctx = ctx;
		this.transacted = transacted;
		this.ack_mode = ack_mode;
	}
	
	public void setLogin (String login, String password){
		this.login = login;
		this.password = password;		
	}
	
	public String getLogin (){
		return login;
	}
	
	public String getPassword (){
		return password;
	}
	
	/**
	 * sub_name becomes the durable subscription name that ConsumerFactory passes to
	 * createDurableSubscriber; JMSFacade calls this for every Context, queue Contexts included,
	 * where the shown factories ignore these values.
	 */
	public void setTopicParams (String sub_name, String clientId, boolean durable){
		this.subscription = sub_name;
		this.durable = durable;
		this.ClientID = clientId;
	}
	
	public boolean getDurable () {
		return durable;
	}
	
	public String getClientID () {
		return ClientID;
	}
	
	public String getSubId (){
		return subscription;
	}
	
	public void setFilter (String filter) throws JMSUtilException {
		this.filter = filter;
	}
	
	public String getFilter () {
		return filter;
	}
	
	public javax.naming.Context getNamingContext (){
		return ctx;
	}
	
	public String getConnectionFactoryId () {
		return conn_fac_id;
	}
	
	public int getAckMode() {
		return ack_mode;
	}
	
	public String getObjectId () {
		return obj_id;
	}
	
	 public boolean getApproach() {
		 return approach;
	 }
	 
	 public boolean getDirection() {
		 return direction;
	 }
	 
	 public void setSession (Session sess) {
		 this.sess = sess;
	 }
	 
	 public Session getSession () {
		 return sess;
	 }
	 
	 public void setConnection (Connection conn){
		 this.conn = conn;
	 }
	 
	 public Connection getConnection (){
		 return conn;
	 }
	 
	 public void setConnectionFactory (javax.jms.ConnectionFactory cf) {
		 this.cf = cf;
	 }
	 
	 public javax.jms.ConnectionFactory getConnectionFactory () {
		 return cf;
	 }
	 
	 /**
	  * Only a point-to-point Context (approach true) accepts or returns a queue.
	  */
	 public void setQueue (Queue queue) throws ContextException {
		 if (!approach)
			 throw new ContextException ("messaging model is pub/sub. unable to set queue.");
		 this.queue = queue;
	 }
	 
	 public Queue getQueue () throws ContextException {
		 if (!approach)
			 throw new ContextException ("messaging model is pub/sub. unable to return queue.");
		 return this.queue;
	 }
	 
	 /**
	  * Only a pub/sub Context (approach false) accepts or returns a topic.
	  */
	 public void setTopic (Topic topic) throws ContextException {
		 if (approach)
			 throw new ContextException ("messaging model is point-to-point. unable to set topic.");
		 this.topic = topic;
	 }
	 
	 public Topic getTopic () throws ContextException {
		 if (approach)
			 throw new ContextException ("messaging model is point-to-point. unable to return topic.");
		 return this.topic;
	 }
	 
	 /**
	  * Consumer and browser accessors require a receiver Context (direction true) and the producer
	  * accessors a sender Context; the wrong kind gets ContextException before any field is read
	  * or written.
	  */
	 public void setMessageConsumer (MessageConsumer cons) throws ContextException {
		 if (!direction)
			 throw new ContextException ("Context is a consumer Context. unable to set sender.");
		 this.cons = cons;
	 }
	 
	 public MessageConsumer getMessageConsumer () throws ContextException {
		 if (!direction)
			 throw new ContextException ("Context is a consumer Context. unable to return sender.");		 
		 return this.cons;
	 }
	 
	 public void setQueueBrowser (QueueBrowser browser) throws ContextException {
		 if (!direction)
			 throw new ContextException ("Context is a producer Context. unable to set browser.");
		 this.browser = browser;
	 }
	 
	 public QueueBrowser getQueueBrowser () throws ContextException {
		 if (!direction)
			 throw new ContextException ("Context is a producer Context. unable to return browser.");		 
		 return this.browser;
	 }
	 
	 public void setMessageProducer (MessageProducer prod) throws ContextException {
		 if (direction)
			 throw new ContextException ("Context is a producer context. unable to set receiver.");		 
		 this.prod = prod;
	 }
	 
	 public MessageProducer getMessageProducer () throws ContextException {
		 if (direction)
			 throw new ContextException ("Context is a producer context. unable to return receiver.");		 
		 return this.prod;
	 }
	 
	 /**
	  * The connection must already have been created, otherwise this throws NullPointerException;
	  * receivers created through JMSFacade get no messages until this is called.
	  */
	 public void start () throws JMSException {
		 conn.start();
	 }
	 
	 /**
	  * Closes consumer, producer, session and connection in that order, children before parents,
	  * and sets each to null so a later call skips what is already closed. The first close that
	  * throws ends the sequence; the exception is printed, not passed on, and the remaining
	  * objects stay set.
	  */
	 public void cleanup () {
		 
		 try {
		 if (cons != null){
			 cons.close();
			 cons = null;
		 }
		 
		 if (prod != null) {
			 prod.close();
			 prod = null;
		 }
			 
		 if (sess != null) {
			 sess.close();
			 sess = null;
		 }
			 
		 if (conn != null) {
			 conn.close();
			 conn = null;
		 }
		 }
		 catch (Exception ex){
			 ex.printStackTrace();
		 }
	 }

	public boolean isTransacted() {
		return transacted;
	}
	
	public void setTransacted (boolean transacted){
		this.transacted = transacted;
	}
}
