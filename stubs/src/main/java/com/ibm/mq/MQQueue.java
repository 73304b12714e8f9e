/* Stand-in for the IBM MQ classes for Java (com.ibm.mq, IBM MQ client) and the queue manager they reach: no IBM MQ queue manager can run here and the client talks only to one. Called members only; queues live in memory per queue manager name in this JVM (see MQQueueManager). */
package com.ibm.mq;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Iterator;

/**
 * An open queue.
 */
public class MQQueue {

	public String name;

	/** MQC.MQCO_* applied by close() */
	public int closeOptions = MQC.MQCO_NONE;

	private final MQQueueManager manager;

	private final MQQueueManager.LocalQueue queue;

	private final int openOptions;

	private boolean open = true;

	/** the message the last browse gave */
	private MQQueueManager.Stored browseCursor;

	MQQueue(MQQueueManager manager, MQQueueManager.LocalQueue queue, int openOptions) {
		this.manager = manager;
		this.queue = queue;
		this.openOptions = openOptions;
		name = queue.name;
	}

	private void check(int neededOpenOptions, int reasonCode) throws MQException {
		manager.checkConnected();
		if (!open)
			throw new MQException(MQException.MQCC_FAILED, MQException.MQRC_HOBJ_ERROR, this);
		if ((openOptions & neededOpenOptions) == 0)
			throw new MQException(MQException.MQCC_FAILED, reasonCode, this);
	}

	public void put(MQMessage msg, MQPutMessageOptions pmo) throws MQException {
		synchronized (MQQueueManager.managers) {
			check(MQC.MQOO_OUTPUT, MQException.MQRC_NOT_OPEN_FOR_OUTPUT);
			if ((pmo.options & MQC.MQPMO_NEW_MSG_ID) != 0 || Arrays.equals(msg.messageId, new byte[24]))
				msg.messageId = MQQueueManager.newId();
			if ((pmo.options & MQC.MQPMO_NEW_CORREL_ID) != 0)
				msg.correlationId = MQQueueManager.newId();
			// A message put with MQCCSI_Q_MGR is always stamped 1208 here, whatever the queue
			// manager, where a real queue manager stamps the CCSID it is configured with.
			if (msg.characterSet == MQC.MQCCSI_Q_MGR)
				msg.characterSet = 1208;
			if (msg.replyToQueueName.trim().length() > 0 && msg.replyToQueueManagerName.trim().length() == 0)
				msg.replyToQueueManagerName = manager.name;
			MQMessage copy = new MQMessage();
			copy.copyFrom(msg, (byte[]) msg.getData().clone());
			boolean syncpoint = (pmo.options & MQC.MQPMO_SYNCPOINT) != 0;
			MQQueueManager.Stored stored = new MQQueueManager.Stored(queue, copy, !syncpoint);
			queue.messages.add(stored);
			if (syncpoint)
				manager.addUncommitted(stored, true);
			else
				MQQueueManager.managers.notifyAll();
		}
	}

	public void get(MQMessage msg, MQGetMessageOptions gmo) throws MQException {
		get(msg, gmo, Integer.MAX_VALUE);
	}

	public void get(MQMessage msg, MQGetMessageOptions gmo, int maxMsgSize) throws MQException {
		synchronized (MQQueueManager.managers) {
			boolean browse = (gmo.options & (MQC.MQGMO_BROWSE_FIRST | MQC.MQGMO_BROWSE_NEXT)) != 0;
			if (browse)
				check(MQC.MQOO_BROWSE, MQException.MQRC_NOT_OPEN_FOR_BROWSE);
			else
				check(MQC.MQOO_INPUT_AS_Q_DEF | MQC.MQOO_INPUT_SHARED | MQC.MQOO_INPUT_EXCLUSIVE, MQException.MQRC_NOT_OPEN_FOR_INPUT);
			long deadline = System.currentTimeMillis();
			if ((gmo.options & MQC.MQGMO_WAIT) != 0)
				deadline = gmo.waitInterval == MQC.MQWI_UNLIMITED ? Long.MAX_VALUE : deadline + gmo.waitInterval;
			MQQueueManager.Stored found;
			while ((found = find(msg, gmo)) == null) {
				long rest = deadline - System.currentTimeMillis();
				if (rest <= 0)
					throw new MQException(MQException.MQCC_FAILED, MQException.MQRC_NO_MSG_AVAILABLE, this);
				try {
					MQQueueManager.managers.wait(rest);
				} catch (InterruptedException e) {
					throw new MQException(MQException.MQCC_FAILED, MQException.MQRC_CONNECTION_BROKEN, this);
				}
				manager.checkConnected();
			}
			byte[] data = found.message.getData();
			if ((gmo.options & MQC.MQGMO_CONVERT) != 0 && msg.characterSet != MQC.MQCCSI_Q_MGR) {
				// If the data can't be converted, this throws before msg is filled and leaves the
				// message on the queue. A real queue manager instead completes the get with
				// warning 2119 and hands over the data unconverted.
				try {
					data = found.message.convertedData(msg.characterSet);
				} catch (UnsupportedEncodingException e) {
					throw new MQException(MQException.MQCC_WARNING, 2119, this); // MQRC_NOT_CONVERTED
				}
			}
			boolean truncated = data.length > maxMsgSize;
			if (truncated && (gmo.options & MQC.MQGMO_ACCEPT_TRUNCATED_MSG) == 0)
				throw new MQException(MQException.MQCC_FAILED, MQException.MQRC_TRUNCATED_MSG_FAILED, this);
			int characterSet = msg.characterSet;
			byte[] delivered = new byte[truncated ? maxMsgSize : data.length];
			System.arraycopy(data, 0, delivered, 0, delivered.length);
			msg.copyFrom(found.message, delivered);
			if (data != found.message.getData())
				msg.characterSet = characterSet;
			if (browse) {
				browseCursor = found;
			} else {
				queue.messages.remove(found);
				if ((gmo.options & MQC.MQGMO_SYNCPOINT) != 0)
					manager.addUncommitted(found, false);
			}
			if (truncated)
				throw new MQException(MQException.MQCC_WARNING, MQException.MQRC_TRUNCATED_MSG_ACCEPTED, this);
		}
	}

	/** the first visible, unexpired message matching msg's ids (after the browse cursor for BROWSE_NEXT) */
	private MQQueueManager.Stored find(MQMessage msg, MQGetMessageOptions gmo) {
		boolean afterCursor = (gmo.options & MQC.MQGMO_BROWSE_NEXT) != 0 && queue.messages.contains(browseCursor);
		long now = System.currentTimeMillis();
		for (Iterator it = queue.messages.iterator(); it.hasNext();) {
			MQQueueManager.Stored stored = (MQQueueManager.Stored) it.next();
			if (afterCursor) {
				afterCursor = stored != browseCursor;
				continue;
			}
			if (stored.expiresAt < now) {
				it.remove();
				continue;
			}
			if (stored.visible && matches(gmo.matchOptions, MQC.MQMO_MATCH_MSG_ID, msg.messageId, stored.message.messageId)
					&& matches(gmo.matchOptions, MQC.MQMO_MATCH_CORREL_ID, msg.correlationId, stored.message.correlationId))
				return stored;
		}
		return null;
	}

	private static boolean matches(int matchOptions, int option, byte[] wanted, byte[] id) {
		return (matchOptions & option) == 0 || Arrays.equals(wanted, new byte[24]) || Arrays.equals(wanted, id);
	}

	/** closes; MQCO_DELETE deletes an empty dynamic queue, MQCO_DELETE_PURGE one with messages */
	public void close() throws MQException {
		synchronized (MQQueueManager.managers) {
			if (!open)
				throw new MQException(MQException.MQCC_FAILED, MQException.MQRC_HOBJ_ERROR, this);
			open = false;
			if ((closeOptions & (MQC.MQCO_DELETE | MQC.MQCO_DELETE_PURGE)) != 0) {
				if (!queue.dynamic)
					throw new MQException(MQException.MQCC_FAILED, MQException.MQRC_OPTION_NOT_VALID_FOR_TYPE, this);
				if ((closeOptions & MQC.MQCO_DELETE_PURGE) == 0 && !queue.messages.isEmpty())
					throw new MQException(MQException.MQCC_FAILED, MQException.MQRC_Q_NOT_EMPTY, this);
				MQQueueManager.queues(queue.qmName).remove(queue.name);
			}
		}
	}
}
