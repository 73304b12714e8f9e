/* Stand-in for the IBM MQ classes for Java (com.ibm.mq, IBM MQ client) and the queue manager they reach: no IBM MQ queue manager can run here and the client talks only to one. Called members only; queues live in memory per queue manager name in this JVM (see MQQueueManager). */
package com.ibm.mq;

/**
 * An MQ call that failed (completion code 2) or warned (1) with its reason code.
 */
public class MQException extends Exception {

	private static final long serialVersionUID = 1L;

	public static final int MQCC_OK = 0;
	public static final int MQCC_WARNING = 1;
	public static final int MQCC_FAILED = 2;

	public static final int MQRC_CONNECTION_BROKEN = 2009;
	public static final int MQRC_HCONN_ERROR = 2018;
	public static final int MQRC_HOBJ_ERROR = 2019;
	public static final int MQRC_NO_MSG_AVAILABLE = 2033;
	public static final int MQRC_NOT_OPEN_FOR_BROWSE = 2036;
	public static final int MQRC_NOT_OPEN_FOR_INPUT = 2037;
	public static final int MQRC_NOT_OPEN_FOR_OUTPUT = 2039;
	public static final int MQRC_OPTION_NOT_VALID_FOR_TYPE = 2045;
	public static final int MQRC_Q_NOT_EMPTY = 2055;
	public static final int MQRC_TRUNCATED_MSG_ACCEPTED = 2079;
	public static final int MQRC_TRUNCATED_MSG_FAILED = 2080;
	public static final int MQRC_OBJECT_ALREADY_EXISTS = 2100;
	public static final int MQRC_CONNECTION_QUIESCING = 2202;

	public int completionCode;

	public int reasonCode;

	/**
	 * source is dropped here; the IBM class keeps it in its public field exceptionSource.
	 */
	public MQException(int completionCode, int reasonCode, Object source) {
		super("MQJE001: Completion Code '" + completionCode + "', Reason '" + reasonCode + "'.");
		this.completionCode = completionCode;
		this.reasonCode = reasonCode;
	}
}
