/*
 * Sends one input document as a message to an MQ request queue and, depending on the
 * configuration, waits for no reply, one reply or several replies matched by correlation ID.
 * execute builds the configuration from the parameter table, sets the process-wide MQ client
 * environment, takes the input document out of the table and passes both to requestReply.
 * requestReply opens the queues, puts the message and hands off to one of three reply readers.
 * Replies are read under syncpoint and are backed out when no result document was built, after
 * which doCleanup commits, closes and disconnects. The outcome is kept in status for getStatus,
 * and wasTimeout decides how a reply queue opened from a model queue is closed.
 */
package de.lanritro.integration.adapter;

import com.ibm.mq.MQEnvironment;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import de.lanritro.integration.adapter.mqseries.requestreply.ConfigurationBean;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.util.CCSIDConversionTable;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class XrouteRequestReply implements XrouteInterface {
	private static final Logger logger = Logger
			.getLogger(XrouteRequestReply.class);
	private static final ResourceBundle bundle = ResourceBundle
			.getInstance("de/lanritro/integration/general_bundle");

	/**
	 * Outcome of the last call: 1 after a reply document was built, 0 on a wait timeout or when no
	 * RuV reply arrived, -1 after any other MQException. It starts at 0, and exceptions other than
	 * MQException leave it unchanged.
	 */
	private int status = 0;
	private char BLANK = ' ';

	/**
	 * Set when a get ends with reason 2033; doCleanup reads it to choose the close options of a
	 * reply queue opened from a model queue.
	 */
	private boolean wasTimeout = false;

	/**
	 * Copies host, channel, port and CCSID into the static MQEnvironment fields only when they are
	 * configured (a non-empty string or a positive number). Unset values therefore keep whatever
	 * an earlier call in the same JVM left there.
	 */
	private void initMQEnviroment(ConfigurationBean config) {

		if (config.getHost() != null && config.getHost().length() > 0) {
			MQEnvironment.hostname = config.getHost();
		}
		if (config.getChannel() != null && config.getChannel().length() > 0) {
			MQEnvironment.channel = config.getChannel();
		}
		if (config.getPort() > 0) {
			MQEnvironment.port = config.getPort();
		}
		if (config.getCCSID() > 0) {
			MQEnvironment.CCSID = config.getCCSID();
		}
		MQEnvironment.properties.put("transport", "MQSeries");

	}

	/**
	 * Returns the reply document, or null when no reply is requested, on a timeout or on any
	 * error. Every path passes through the finally block, which backs out and releases the MQ
	 * objects.
	 */
	private X4Document requestReply(ConfigurationBean config, X4Document input) {

		MQQueue reqQueue = null;
		MQQueueManager qMgr = null;
		MQQueueManager replyQMgr = null;
		MQQueue replyQueue = null;
		X4Document reply = null;

		// open for output
		int openOptions = 16;

		try {
			logger.debug("Getting Request Queue.");
			qMgr = new MQQueueManager(config.getQueueMgr());
			reqQueue = qMgr.accessQueue(config.getRequestQueue(), openOptions,
					null, null, null);

			// A reply queue manager and reply queue are opened only when replies are expected or
			// the RuV PDF flag is set. Otherwise replyQueue stays null and the message is sent
			// without waiting.
			if (config.getReplyCount() > 0 || config.getRUVPDFResult()) {
				replyQMgr = new MQQueueManager(config.getReplyToQueueMgr());
				// input as queue definition, fail if quiescing
				int replyOpenOptions = 8193;
				if (config.isModelQueueSet()) {
					logger.debug("Creating a new temporary queue.");
					try {
						// With a model queue, the reply-to queue name is passed as the dynamic
						// queue name. If that open fails with reason 2100 or 2085, the reply-to
						// queue is opened by name instead; any other reason is logged and
						// rethrown.
						replyQueue = replyQMgr.accessQueue(config
								.getModelQueue(), replyOpenOptions, config
								.getReplyToQueueMgr(), config
								.getReplyToQueue(), null);
					} catch (MQException mqex) {
						if (mqex.reasonCode == 2100
								|| mqex.reasonCode == 2085) {
							try {
								replyQueue = replyQMgr.accessQueue(config
										.getReplyToQueue(), replyOpenOptions, null,
										null, null);
							} catch (MQException mqex2) {
								LogHelper.generalError(mqex2);
								throw mqex2;
							}
						} else {
							LogHelper.generalError(mqex);
							throw mqex;
						}
					}
				} else {
					logger.debug("Getting reply queue.");
					try {
						replyQueue = replyQMgr.accessQueue(config
								.getReplyToQueue(), replyOpenOptions, null, null,
								null);
					} catch (MQException mqex2) {
						LogHelper.generalError(mqex2);
						throw mqex2;
					}
				}
				logger.debug("Reply Queue name: " + replyQueue.name);
			}

			logger.debug("Sending message");
			// The payload is decoded here only for logging, yet an unknown encoding name still
			// throws at this point, which ends in the generic catch and a null result.
			logger.debug("Message is: "
					+ (input.getEncoding() != null ? new String(input
							.getAsByteArray(), input.getEncoding())
							: new String(input.getAsByteArray())));
			MQPutMessageOptions pmo = new MQPutMessageOptions();
			// no syncpoint, fail if quiescing
			pmo.options = 8196;
			MQMessage outMsg = new MQMessage();
			outMsg.format = "MQSTR   ";

			logger.debug("input info. Encoding: " + input.getEncoding()
					+ " mimeType: " + input.getMimeType());
			// Character set precedence: the configured message charset wins over the input's
			// encoding, which wins over the message default. Example: an encoding "X" missing from
			// the conversion table makes the CCSID of file.encoding be used instead. If that is
			// missing as well, parseInt fails and the call returns null.
			if (input.getEncoding() != null
					&& input.getEncoding().trim().length() > 0) {
				logger.info("Setting encoding: " + input.getEncoding());
				if (CCSIDConversionTable.StringToCCSID(input.getEncoding()) == null) {
					logger.warn("Can't find encoding "
							+ input.getEncoding()
							+ " in conversion table. "
							+ "Using system encoding "
							+ System.getProperty("file.encoding"));
					outMsg.characterSet = Integer.parseInt(CCSIDConversionTable
							.StringToCCSID(System.getProperty("file.encoding")));
				} else {
					outMsg.characterSet = Integer
							.parseInt(CCSIDConversionTable
									.StringToCCSID(input.getEncoding()));
				}
			}
			if (config.isMessageCharsetSet()) {
				logger.info("Setting encoding: "
						+ config.getMessageCharset());
				outMsg.characterSet = config.getMessageCharset();
			}
			if (config.getExpiry() > 0) {
				outMsg.expiry = config.getExpiry();
			}
			// The reply-to name is set only for a positive reply count, so a request sent with
			// only the RuV PDF flag carries no reply-to queue.
			if (config.getReplyCount() > 0) {
				outMsg.replyToQueueName = replyQueue.name;
			}
			// persistence as defined by the queue
			outMsg.persistence = 2;
			outMsg.write(input.getAsByteArray());
			reqQueue.put(outMsg, pmo);
			qMgr.commit();
			logger.debug("Message send.");

			// The put fills in the message ID, and replies are then matched by using that ID as
			// their correlation ID.
			byte[] correlationID = outMsg.messageId;

			// The RuV PDF flag takes precedence over the reply count. A count of 1 reads one
			// logical reply, and a larger count collects several replies into one QueueResponse
			// XML document.
			if (config.getRUVPDFResult()) {
				reply = doYourJobIfRUVPDFResultFlagIsSet(config, replyQueue,
						correlationID);
				return reply;
			} else {
				if (config.getReplyCount() > 0) {
					if (config.getReplyCount() == 1) {
						logger.debug("Receiving 1 reply.");
						reply = getOneReply(config, replyQueue, correlationID);
						return reply;
					} else if (config.getReplyCount() > 1) {
						reply = getMoreReplys(config, replyQueue, correlationID);
						return reply;
					}
				}
			}

		} catch (MQException e) {
			// Reason 2033 is treated as a timeout: status becomes 0 rather than -1, and wasTimeout
			// is set for doCleanup.
			if (e.reasonCode == 2033) {
				logger
						.debug("MQException with reasonCode=2033. "
								+ "Timeout.");
				status = 0;
				wasTimeout = true;
				return null;
			}
			status = -1;
			LogHelper.generalError(e);
			return null;
		} catch (Exception e) {
			// Any other exception (I/O, encoding or runtime) returns null and leaves status as it
			// was.
			LogHelper.generalError(e);
			return null;
		} finally {
			// Gets run under syncpoint, so backing out when no reply document exists puts the
			// received messages back on the reply queue before doCleanup commits.
			if (reply == null && replyQMgr != null) {
				try {
					replyQMgr.backout();
				} catch (MQException e) {
				}
			}
			doCleanup(reqQueue, qMgr, replyQMgr, replyQueue, config);
		}

		// Reached only when no reply was requested; status keeps its previous value.
		return null;
	}

	/**
	 * Reads up to replyCount replies. Each is decoded with its own CCSID or the configured
	 * response charset, cleaned by anp and stored as a message element numbered from 1. The first
	 * MQException stops the loop, and the whole call then returns null, discarding messages
	 * already read. Example: a count of 3 with a timeout on the second get gives null, status 0
	 * and wasTimeout true.
	 */
	private X4Document getMoreReplys(ConfigurationBean config,
			MQQueue replyQueue, byte[] correlationID) throws IOException,
			EOFException, UnsupportedEncodingException {
		logger.debug("There are more replys than 1.");
		boolean is_timeout_or_error = false;
		MQMessage respMessage = null;
		Document result_xml = DocumentHelper.createDocument();
		Element root_el = DocumentHelper.createElement("QueueResponse");
		result_xml.add(root_el);

		for (int i = 0; i < config.getReplyCount() && !is_timeout_or_error; i++) {
			logger.debug(" i: " + i + " is_timeout_or_error: "
					+ is_timeout_or_error);
			try {
				respMessage = getMessageFromQueue(config, replyQueue,
						correlationID);
				byte[] buff = new byte[respMessage.getMessageLength()];
				respMessage.readFully(buff);
				String strMsg = null;
				String characterSet = CCSIDConversionTable
						.CCSIDToString(respMessage.characterSet);
				if (config.isRespMessageCharsetSet()) {
					characterSet = CCSIDConversionTable
							.CCSIDToString(config.getRespMessageCharset());
				}
				strMsg = new String(buff, characterSet);

				Element data_el = root_el.addElement("message");
				data_el.addAttribute("ID", "" + (i + 1));
				data_el.setText(anp(strMsg));
			} catch (MQException e) {
				if (e.reasonCode == 2033) {
					status = 0;
					is_timeout_or_error = true;
					wasTimeout = true;
				} else {
					status = -1;
					LogHelper.generalError(e);
					is_timeout_or_error = true;
				}

			}
		}

		if (!is_timeout_or_error) {
			logger.debug("result_xml: " + result_xml.asXML());
			status = 1;
			return X4DocumentFactory.createX4Document(result_xml,
					result_xml.getXMLEncoding(), "text/xml");
		} else {
			return null;
		}
	}

	/**
	 * Reads one logical reply. A one-byte first message opens a sequence: the following messages
	 * are concatenated until the next one-byte message, so lengths 1, 500, 300, 1 give 800 bytes.
	 * The character set comes from the last message read unless a response charset is configured.
	 * MQExceptions propagate to requestReply.
	 */
	private X4Document getOneReply(ConfigurationBean config, MQQueue replyQueue,
			byte[] correlationID) throws MQException, IOException,
			EOFException, UnsupportedEncodingException {
		MQMessage respMessage = getMessageFromQueue(config, replyQueue,
				correlationID);

		ByteArrayOutputStream replyMessageArray = new ByteArrayOutputStream();

		if (respMessage.getDataLength() == 1) {
			// one-byte message: collect the following messages up to the
			// next one-byte message
			respMessage = getMessageFromQueue(config, replyQueue,
					correlationID);
			while (respMessage.getDataLength() != 1) {
				byte[] buff = new byte[respMessage.getMessageLength()];
				respMessage.readFully(buff);
				replyMessageArray.write(buff, 0, buff.length);
				respMessage = getMessageFromQueue(config, replyQueue,
						correlationID);
			}
		} else {
			byte[] buff = new byte[respMessage.getMessageLength()];
			respMessage.readFully(buff);
			replyMessageArray.write(buff, 0, buff.length);
		}
		status = 1;
		String characterSet = CCSIDConversionTable
				.CCSIDToString(respMessage.characterSet);
		if (config.isRespMessageCharsetSet()) {
			characterSet = CCSIDConversionTable
					.CCSIDToString(config.getRespMessageCharset());
		}
		return X4DocumentFactory.createX4Document(replyMessageArray
				.toByteArray(), characterSet, null);

	}

	private MQMessage getMessageFromQueue(ConfigurationBean config,
			MQQueue replyQueue, byte[] correlationID) throws MQException {

		// Gets under syncpoint with wait, matching on correlation ID only. The wait interval is
		// set only for a positive timeout; otherwise the default of MQGetMessageOptions applies.
		MQGetMessageOptions gmo = new MQGetMessageOptions();
		// syncpoint
		gmo.options = gmo.options + 2;
		// wait
		gmo.options = gmo.options + 1;
		// match correlation id
		gmo.matchOptions = 2;
		if (config.getTimeout() > 0) {
			gmo.waitInterval = config.getTimeout();
		}
		MQMessage respMessage = new MQMessage();
		respMessage.correlationId = correlationID;

		// With a configured response charset, the message is requested in that CCSID through
		// conversion on get.
		if (config.isRespMessageCharsetSet()) {
			respMessage.characterSet = config.getRespMessageCharset();
			// convert
			gmo.options |= 0x4000;
		}

		replyQueue.get(respMessage, gmo);

		return respMessage;
	}

	/**
	 * Each step catches its own exception, so a failure, including a null queue manager when a
	 * connection never opened, does not skip the remaining closes, commits and disconnects.
	 */
	private void doCleanup(MQQueue reqQueue, MQQueueManager qMgr,
			MQQueueManager replyQMgr, MQQueue replyQueue,
			ConfigurationBean config) {
		if (reqQueue != null) {
			try {
				reqQueue.close();
			} catch (MQException e1) {
			}
		}

		try {
			qMgr.commit();
		} catch (Exception e) {
		}

		try {
			qMgr.disconnect();
		} catch (Exception e) {
		}
		// For a queue opened from a model queue, the close options depend on wasTimeout; other
		// reply queues keep their default close options.
		if (replyQueue != null) {
			try {
				if (config.isModelQueueSet()) {
					if (wasTimeout) {
						replyQueue.closeOptions = 0;
					} else {
						replyQueue.closeOptions = 2;
					}
				}
				replyQueue.close();
			} catch (MQException e2) {
			}
		}

		try {
			replyQMgr.commit();
		} catch (Exception e) {
		}
		try {
			replyQMgr.disconnect();
		} catch (Exception e) {
		}
	}

	/**
	 * Reads at most two replies and tries the second even after a timeout or error on the first. A
	 * reply whose 9 bytes from offset 72, decoded with the platform charset, trim to PDFSTRM is
	 * split: its first 300 bytes become PDFHeader text and the rest becomes a Base64 PDFBody. Any
	 * other reply becomes an Antwort element. Example: a 1300-byte PDFSTRM reply gives a 300-byte
	 * header and 1000 encoded bytes. When neither kind arrived, status is set to 0 even after an
	 * error, and null is returned.
	 */
	private X4Document doYourJobIfRUVPDFResultFlagIsSet(
			ConfigurationBean config, MQQueue replyQueue, byte[] correlationID)
			throws IOException, EOFException {
		logger.debug("Special RuV PDF handling.");
		Element result = DocumentHelper.createElement("RuVDruck");
		MQMessage respMessage = null;
		boolean have_message = false;
		boolean have_pdf = false;
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		String PDF_base64 = null;
		String pdf_header = null;
		String message = null;

		for (int i = 0; i < 2; i++) {

			logger.debug("Receiving message");

			boolean is_timeout_or_error = false;

			try {

				respMessage = getMessageFromQueue(config, replyQueue,
						correlationID);
			} catch (MQException e1) {
				logger.debug("Got MQException", e1);
				if (e1.reasonCode == 2033) {
					status = 0;
					is_timeout_or_error = true;
					wasTimeout = true;
				} else {
					status = -1;
					LogHelper.generalError(e1);
					is_timeout_or_error = true;
				}
			}

			logger.debug("is_timeout_or_error: " + is_timeout_or_error);

			if (!is_timeout_or_error) {
				byte[] message_body = new byte[respMessage.getMessageLength()];
				respMessage.readFully(message_body);
				String characterSet = CCSIDConversionTable
						.CCSIDToString(respMessage.characterSet);
				if (config.isRespMessageCharsetSet()) {
					characterSet = CCSIDConversionTable
							.CCSIDToString(config.getRespMessageCharset());
				}
				String identif = new String(message_body, 72, 9);
				logger.debug("Header function name: " + identif);

				if (identif.trim().equalsIgnoreCase("PDFSTRM")) {
					logger.debug("It is a PDF!!");
					pdf.write(message_body, 300, message_body.length - 300);
					pdf_header = new String(message_body, 0, 300, characterSet);
					PDF_base64 = new String(Base64.encodeBase64(pdf
							.toByteArray()));
					Element Header = DocumentHelper.createElement("PDFHeader");
					Header.setText(pdf_header);
					Element Body = DocumentHelper.createElement("PDFBody");
					Body.setText(PDF_base64);
					result.add(Header);
					result.add(Body);
					have_pdf = true;
				} else {
					message = new String(message_body, characterSet);
					Element Body = DocumentHelper.createElement("Antwort");
					Body.setText(message);
					result.add(Body);
					have_message = true;
				}
			}
		}

		Document doc_result = DocumentHelper.createDocument();
		doc_result.setRootElement(result);

		logger.debug(" have_pdf: " + have_pdf + " have_message: "
				+ have_message);

		if (!have_pdf && !have_message) {
			status = 0;
			return null;
		} else {
			status = 1;
			return X4DocumentFactory.createX4Document(doc_result, doc_result
					.getXMLEncoding(), "text/xml");
		}
	}

	/**
	 * Replaces identifier-ignorable characters with blanks.
	 * 
	 * @param s
	 * @return
	 */
	private String anp(String s) {
		// Other characters are copied unchanged. Example: "a", U+0000, "b" becomes "a b", because
		// U+0000 is identifier-ignorable.
		StringBuffer ret = new StringBuffer();

		for (int i = 0; i < s.length(); i++) {
			if (Character.isIdentifierIgnorable(s.charAt(i))) {
				ret.append(BLANK);
			} else {
				ret.append(s.charAt(i));
			}
		}

		return ret.toString();
	}

	public X4Document execute(Hashtable parameters) {
		// The configuration is built from the table while it still holds "input"; getInput then
		// removes that entry from the caller's table.
		ConfigurationBean config = new ConfigurationBean(parameters);

		initMQEnviroment(config);

		X4Document input = getInput(parameters);
		X4Document result = null;

		result = requestReply(config, input);

		return result;
	}

	public int getStatus() {
		return status;
	}

	public boolean Activate() {
		return true;
	}

	public boolean Passivate() {
		return true;
	}

	public void init() {

	}

	/**
	 * Accepts an X4Document, or a non-empty List whose first element is cast to X4Document.
	 * Anything else, including an empty list, logs a warning and yields null.
	 */
	private X4Document getInput(Map params) {
		Object obj = params.get("input");

		params.remove("input");

		if (obj == null) {
			return null;
		}

		if (obj instanceof X4Document) {
			return (X4Document) obj;
		}
		if (obj instanceof List && ((List) obj).size() > 0) {
			return (X4Document) ((List) obj).get(0);
		}

		logger.warn(bundle.getString("general_input_not_x4doc"));

		return null;
	}
}
