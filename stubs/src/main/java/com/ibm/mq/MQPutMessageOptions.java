/* Stand-in for the IBM MQ classes for Java (com.ibm.mq, IBM MQ client) and the queue manager they reach: no IBM MQ queue manager can run here and the client talks only to one. Called members only; queues live in memory per queue manager name in this JVM (see MQQueueManager). */
package com.ibm.mq;

public class MQPutMessageOptions {

	/** MQC.MQPMO_* flags; without MQPMO_SYNCPOINT a put is seen at once */
	public int options = MQC.MQPMO_NONE;
}
