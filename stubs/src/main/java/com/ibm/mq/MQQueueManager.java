/*
 * Stand-in for the IBM MQ classes for Java (com.ibm.mq, IBM MQ client) and the queue manager they
 * reach: no IBM MQ queue manager can run here and the client talks only to one. Called members
 * only. The queue managers live in memory in this JVM, one per name ("" or null is the default
 * one), whatever host, port and channel MQEnvironment names:
 * - a queue is defined when it is first opened; a name containing "MODEL" is a model queue, whose
 *   opening creates the permanent dynamic queue of the dynamic name given (a trailing '*' becomes
 *   a unique suffix; reason 2100 if it exists), deleted by closing it with MQCO_DELETE(_PURGE);
 * - put and get under syncpoint belong to the unit of work of the MQQueueManager object, seen by
 *   others after commit(), undone by backout(); disconnect() commits as MQ does;
 * - get waits up to waitInterval with MQGMO_WAIT, browses with MQGMO_BROWSE_FIRST/NEXT, matches
 *   message and correlation id, converts string messages with MQGMO_CONVERT, honours expiry.
 */
package com.ibm.mq;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A connection to a queue manager and its unit of work.
 */
public class MQQueueManager {

	/** the queues of each queue manager: name -> (queue name -> LocalQueue); also the lock */
	static final Map managers = new HashMap();

	private static long unique = System.currentTimeMillis();

	public String name;

	private boolean connected = true;

	/** Stored messages put under syncpoint, not yet committed */
	private final List uncommittedPuts = new ArrayList();

	/** Stored messages got under syncpoint, not yet committed */
	private final List uncommittedGets = new ArrayList();

	public MQQueueManager(String queueManagerName) throws MQException {
		this(queueManagerName, null);
	}

	/**
	 * The properties are ignored here, where the real client takes the host, channel and other
	 * connection settings from them.
	 */
	public MQQueueManager(String queueManagerName, Hashtable properties) throws MQException {
		name = queueManagerName == null ? "" : queueManagerName.trim();
		synchronized (managers) {
			queues(name);
		}
	}

	static Map queues(String qmName) {
		Map queues = (Map) managers.get(qmName);
		if (queues == null) {
			queues = new HashMap();
			managers.put(qmName, queues);
		}
		return queues;
	}

	/** 24 bytes, unique in this JVM */
	static byte[] newId() {
		byte[] id = new byte[24];
		long n = ++unique;
		for (int i = 23; i >= 16; i--, n >>>= 8)
			id[i] = (byte) n;
		System.arraycopy("AMQ X4STANDIN".getBytes(), 0, id, 0, 13);
		return id;
	}

	public MQQueue accessQueue(String queueName, int openOptions, String queueManagerName, String dynamicQueueName,
			String alternateUserId) throws MQException {
		// alternateUserId is ignored here, even with MQOO_ALTERNATE_USER_AUTHORITY, whereas a real
		// queue manager checks the open against that user's authority.
		synchronized (managers) {
			checkConnected();
			String qmName = queueManagerName == null || queueManagerName.trim().length() == 0 ? name : queueManagerName.trim();
			Map queues = queues(qmName);
			queueName = queueName.trim();
			LocalQueue queue = (LocalQueue) queues.get(queueName);
			// An unknown queue is defined here on its first open, where a real queue manager fails
			// the open with reason 2085, MQRC_UNKNOWN_OBJECT_NAME.
			if (queue == null) {
				queue = new LocalQueue(qmName, queueName, false);
				queues.put(queueName, queue);
			}
			if (queueName.indexOf("MODEL") >= 0) {
				String dynamic = dynamicQueueName == null ? "AMQ.*" : dynamicQueueName.trim();
				if (dynamic.endsWith("*"))
					dynamic = dynamic.substring(0, dynamic.length() - 1) + Long.toHexString(++unique).toUpperCase();
				if (queues.containsKey(dynamic))
					throw new MQException(MQException.MQCC_FAILED, MQException.MQRC_OBJECT_ALREADY_EXISTS, this);
				queue = new LocalQueue(qmName, dynamic, true);
				queues.put(dynamic, queue);
			}
			return new MQQueue(this, queue, openOptions);
		}
	}

	void checkConnected() throws MQException {
		if (!connected)
			throw new MQException(MQException.MQCC_FAILED, MQException.MQRC_HCONN_ERROR, this);
	}

	void addUncommitted(Stored message, boolean put) {
		(put ? uncommittedPuts : uncommittedGets).add(message);
	}

	public void commit() throws MQException {
		synchronized (managers) {
			checkConnected();
			for (Iterator it = uncommittedPuts.iterator(); it.hasNext();)
				((Stored) it.next()).visible = true;
			uncommittedPuts.clear();
			uncommittedGets.clear();
			managers.notifyAll();
		}
	}

	/** drops the uncommitted puts, gives the uncommitted gets back to their queues */
	public void backout() throws MQException {
		synchronized (managers) {
			checkConnected();
			for (Iterator it = uncommittedPuts.iterator(); it.hasNext();) {
				Stored message = (Stored) it.next();
				message.queue.messages.remove(message);
			}
			for (int i = uncommittedGets.size() - 1; i >= 0; i--) {
				Stored message = (Stored) uncommittedGets.get(i);
				message.message.backoutCount++;
				message.queue.messages.addFirst(message);
			}
			uncommittedPuts.clear();
			uncommittedGets.clear();
			managers.notifyAll();
		}
	}

	public void disconnect() throws MQException {
		synchronized (managers) {
			if (connected)
				commit();
			connected = false;
		}
	}

	/** a queue of a queue manager */
	static class LocalQueue {
		final String qmName;
		final String name;
		final boolean dynamic;
		final LinkedList messages = new LinkedList();

		LocalQueue(String qmName, String name, boolean dynamic) {
			this.qmName = qmName;
			this.name = name;
			this.dynamic = dynamic;
		}
	}

	/** a message on a queue */
	static class Stored {
		final LocalQueue queue;
		final MQMessage message;
		final long expiresAt;
		boolean visible;

		Stored(LocalQueue queue, MQMessage message, boolean visible) {
			this.queue = queue;
			this.message = message;
			this.visible = visible;
			expiresAt = message.expiry > 0 ? System.currentTimeMillis() + message.expiry * 100L : Long.MAX_VALUE;
		}
	}
}
