/* Stand-in for the IBM MQ classes for Java (com.ibm.mq, IBM MQ client) and the queue manager they reach: no IBM MQ queue manager can run here and the client talks only to one. Called members only; queues live in memory per queue manager name in this JVM (see MQQueueManager). */
package com.ibm.mq;

/**
 * The MQ constants the adapters name, most of them by reflection from parameter names such as
 * "openOptions.MQC.MQOO_OUTPUT" or "properties.MQC.TRANSPORT_PROPERTY".
 */
public interface MQC {

	// open options
	int MQOO_INPUT_AS_Q_DEF = 1;
	int MQOO_INPUT_SHARED = 2;
	int MQOO_INPUT_EXCLUSIVE = 4;
	int MQOO_BROWSE = 8;
	int MQOO_OUTPUT = 16;
	int MQOO_INQUIRE = 32;
	int MQOO_SET = 64;
	int MQOO_FAIL_IF_QUIESCING = 8192;

	// close options
	int MQCO_NONE = 0;
	int MQCO_DELETE = 1;
	int MQCO_DELETE_PURGE = 2;

	// put message options
	int MQPMO_NONE = 0;
	int MQPMO_SYNCPOINT = 2;
	int MQPMO_NO_SYNCPOINT = 4;
	int MQPMO_NEW_MSG_ID = 64;
	int MQPMO_NEW_CORREL_ID = 128;
	int MQPMO_FAIL_IF_QUIESCING = 8192;

	// get message options
	int MQGMO_NONE = 0;
	int MQGMO_NO_WAIT = 0;
	int MQGMO_WAIT = 1;
	int MQGMO_SYNCPOINT = 2;
	int MQGMO_NO_SYNCPOINT = 4;
	int MQGMO_BROWSE_FIRST = 16;
	int MQGMO_BROWSE_NEXT = 32;
	int MQGMO_ACCEPT_TRUNCATED_MSG = 64;
	int MQGMO_FAIL_IF_QUIESCING = 8192;
	int MQGMO_CONVERT = 16384;
	int MQWI_UNLIMITED = -1;

	// match options
	int MQMO_NONE = 0;
	int MQMO_MATCH_MSG_ID = 1;
	int MQMO_MATCH_CORREL_ID = 2;

	// message flags
	int MQMF_NONE = 0;
	int MQMF_SEGMENTATION_ALLOWED = 1;
	int MQMF_MSG_IN_GROUP = 8;
	int MQMF_LAST_MSG_IN_GROUP = 16;

	// message fields
	String MQFMT_NONE = "        ";
	String MQFMT_STRING = "MQSTR   ";
	int MQCCSI_Q_MGR = 0;
	int MQPER_NOT_PERSISTENT = 0;
	int MQPER_PERSISTENT = 1;
	int MQPER_PERSISTENCE_AS_Q_DEF = 2;
	int MQEI_UNLIMITED = -1;
	int MQMT_REQUEST = 1;
	int MQMT_REPLY = 2;
	int MQMT_DATAGRAM = 8;

	// connection properties (keys of the MQQueueManager table)
	String TRANSPORT_PROPERTY = "transport";
	String TRANSPORT_MQSERIES = "MQSeries";
	String TRANSPORT_MQSERIES_BINDINGS = "MQSeries Bindings";
	String TRANSPORT_MQSERIES_CLIENT = "MQSeries Client";
	String HOST_NAME_PROPERTY = "hostname";
	String PORT_PROPERTY = "port";
	String CHANNEL_PROPERTY = "channel";
	String CCSID_PROPERTY = "CCSID";
	String USER_ID_PROPERTY = "userID";
	String PASSWORD_PROPERTY = "password";
}
