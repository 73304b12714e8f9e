/* Stand-in for the IBM MQ classes for Java (com.ibm.mq, IBM MQ client) and the queue manager they reach: no IBM MQ queue manager can run here and the client talks only to one. Called members only; queues live in memory per queue manager name in this JVM (see MQQueueManager). */
package com.ibm.mq;

import java.util.Hashtable;

/**
 * The client connection settings. The in-memory queue managers need none; they are kept as set.
 */
public class MQEnvironment {

	public static String hostname;

	public static String channel;

	public static int port = 1414;

	public static int CCSID = 0;

	public static String userID;

	public static String password;

	public static Hashtable properties = new Hashtable();
}
