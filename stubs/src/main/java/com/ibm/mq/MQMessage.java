/* Stand-in for the IBM MQ classes for Java (com.ibm.mq, IBM MQ client) and the queue manager they reach: no IBM MQ queue manager can run here and the client talks only to one. Called members only; queues live in memory per queue manager name in this JVM (see MQQueueManager). */
package com.ibm.mq;

import java.io.EOFException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * A message: the descriptor fields and the data buffer, written and read at a cursor.
 */
public class MQMessage {

	public int report = 0;
	public int messageType = MQC.MQMT_DATAGRAM;
	public int expiry = MQC.MQEI_UNLIMITED;
	public int feedback = 0;
	public int encoding = 273;
	public int characterSet = MQC.MQCCSI_Q_MGR;
	public String format = MQC.MQFMT_NONE;
	public int priority = -1;
	public int persistence = MQC.MQPER_PERSISTENCE_AS_Q_DEF;
	public byte[] messageId = new byte[24];
	public byte[] correlationId = new byte[24];
	public int backoutCount = 0;
	public String replyToQueueName = "";
	public String replyToQueueManagerName = "";
	public String userId = "";
	public String putApplicationName = "";
	public int messageSequenceNumber = 1;
	public int messageFlags = MQC.MQMF_NONE;

	private byte[] data = new byte[0];

	private int cursor = 0;

	public void write(byte[] b) throws IOException {
		byte[] grown = new byte[Math.max(data.length, cursor + b.length)];
		System.arraycopy(data, 0, grown, 0, data.length);
		System.arraycopy(b, 0, grown, cursor, b.length);
		data = grown;
		cursor += b.length;
	}

	/** writes s in the message's characterSet */
	public void writeString(String s) throws IOException {
		write(s.getBytes(charset(characterSet)));
	}

	public void readFully(byte[] b) throws IOException {
		if (b.length > getDataLength())
			throw new EOFException();
		System.arraycopy(data, cursor, b, 0, b.length);
		cursor += b.length;
	}

	/** @return the bytes behind the cursor */
	public int getDataLength() {
		return data.length - cursor;
	}

	public int getMessageLength() {
		return data.length;
	}

	/** the Java charset of a CCSID; 0 is the queue manager's, UTF-8 (1208) here */
	static String charset(int ccsid) {
		switch (ccsid) {
		case 0:
		case 1208:
			return "UTF-8";
		case 819:
			return "ISO-8859-1";
		case 367:
			return "US-ASCII";
		case 1200:
			return "UTF-16";
		case 1252:
			return "windows-1252";
		default:
			return "Cp" + ccsid;
		}
	}

	byte[] getData() {
		return data;
	}

	/** a copy of the descriptor of from, with the data given, the cursor at its start */
	void copyFrom(MQMessage from, byte[] newData) {
		report = from.report;
		messageType = from.messageType;
		expiry = from.expiry;
		feedback = from.feedback;
		encoding = from.encoding;
		characterSet = from.characterSet;
		format = from.format;
		priority = from.priority;
		persistence = from.persistence;
		messageId = (byte[]) from.messageId.clone();
		correlationId = (byte[]) from.correlationId.clone();
		backoutCount = from.backoutCount;
		replyToQueueName = from.replyToQueueName;
		replyToQueueManagerName = from.replyToQueueManagerName;
		userId = from.userId;
		putApplicationName = from.putApplicationName;
		messageSequenceNumber = from.messageSequenceNumber;
		messageFlags = from.messageFlags;
		data = newData;
		cursor = 0;
	}

	/** the data of a string message in the CCSID wanted */
	byte[] convertedData(int ccsid) throws UnsupportedEncodingException {
		if (!MQC.MQFMT_STRING.equals(format) || ccsid == characterSet)
			return data;
		return new String(data, charset(characterSet)).getBytes(charset(ccsid));
	}
}
