/* Stand-in for the IBM MQ classes for Java (com.ibm.mq, IBM MQ client) and the queue manager they reach: no IBM MQ queue manager can run here and the client talks only to one. Called members only; queues live in memory per queue manager name in this JVM (see MQQueueManager). */
package com.ibm.mq;

public class MQGetMessageOptions {

	/** MQC.MQGMO_* flags */
	public int options = MQC.MQGMO_NO_WAIT;

	/** milliseconds a get with MQGMO_WAIT waits, MQC.MQWI_UNLIMITED for ever */
	public int waitInterval = 0;

	/** MQC.MQMO_* flags: the ids of the message given to get that a message must carry */
	public int matchOptions = MQC.MQMO_MATCH_MSG_ID | MQC.MQMO_MATCH_CORREL_ID;
}
