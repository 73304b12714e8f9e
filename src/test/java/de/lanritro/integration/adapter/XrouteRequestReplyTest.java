package de.lanritro.integration.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.lanritro.integration.engine.WorkflowRun;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.mq.MQC;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

/**
 * XrouteRequestReply in a process against the in-memory queue manager QM1 of the com.ibm.mq
 * stand-in. The test plays the server application: it answers each request on X4.REQUEST with two
 * replies carrying the request's message id as correlation id, "Antwort: <text>" and
 * "length <n>", on the request's reply-to queue.
 */
public class XrouteRequestReplyTest {

	private static Thread responder;

	@BeforeClass
	public static void startResponder() throws Exception {
		final MQQueueManager manager = new MQQueueManager("QM1");
		final MQQueue requests = manager.accessQueue("X4.REQUEST", MQC.MQOO_INPUT_SHARED, null, null, null);
		responder = new Thread() {
			public void run() {
				try {
					while (!isInterrupted()) {
						MQMessage request = new MQMessage();
						MQGetMessageOptions gmo = new MQGetMessageOptions();
						gmo.options = MQC.MQGMO_WAIT;
						gmo.waitInterval = 100;
						try {
							requests.get(request, gmo);
						} catch (MQException e) {
							continue; // nothing yet
						}
						byte[] body = new byte[request.getDataLength()];
						request.readFully(body);
						String text = new String(body, "UTF-8");
						MQQueue replies = manager.accessQueue(request.replyToQueueName, MQC.MQOO_OUTPUT, request.replyToQueueManagerName, null, null);
						String[] answers = { "Antwort: " + text, "length " + text.length() };
						for (int i = 0; i < answers.length; i++) {
							MQMessage reply = new MQMessage();
							reply.correlationId = request.messageId;
							reply.format = MQC.MQFMT_STRING;
							reply.writeString(answers[i]);
							replies.put(reply, new MQPutMessageOptions());
						}
						replies.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		responder.setDaemon(true);
		responder.start();
	}

	@AfterClass
	public static void stopResponder() throws Exception {
		responder.interrupt();
		responder.join(5000);
	}

	private static int status(WorkflowRun run, int action) throws Exception {
		return Integer.parseInt(run.actionFile("status", action));
	}

	@Test
	public void readsTheRepliesToItsRequestByCorrelationId() throws Exception {
		WorkflowRun run = new WorkflowRun("messaging/requestreply.wrf", "Hallo");

		assertEquals(1, status(run, 1));
		assertEquals("Antwort: Hallo", run.actionFile("result", 1));
		// on a queue of the model queue; the second reply of the first request stays unread on X4.REPLY
		assertEquals(1, status(run, 2));
		assertEquals("<QueueResponse><message ID=\"1\">Antwort: Antwort: Hallo</message><message ID=\"2\">length 14</message></QueueResponse>",
				run.actionFile("result", 2).replaceAll("<\\?xml[^>]*>\\s*", "").trim());
		// an input encoding (Cp866) the CCSID table lacks: the message goes in the JVM's encoding
		assertEquals(1, status(run, 5));
		assertTrue(run.actionFile("result", 5).startsWith("Antwort: "));
		// nobody answers within the timeout
		assertEquals(0, status(run, 6));
		assertEquals("", run.actionFile("result", 6));
	}
}
