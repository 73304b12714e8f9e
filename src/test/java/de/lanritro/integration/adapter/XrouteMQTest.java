package de.lanritro.integration.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.lanritro.integration.engine.WorkflowRun;

import org.junit.Test;

/**
 * XrouteMQ in a process against the in-memory queue manager QM1 of the com.ibm.mq stand-in, with
 * the queue configurations of messaging/queues.xml (x4.queueConfigURL) named by alias.
 */
public class XrouteMQTest {

	private static int status(WorkflowRun run, int action) throws Exception {
		return Integer.parseInt(run.actionFile("status", action));
	}

	@Test
	public void sendsReceivesCommitsRollsBackAndCreatesAndDestroysQueues() throws Exception {
		WorkflowRun run = new WorkflowRun("messaging/mq.wrf", "<bestellung>4711</bestellung>");

		assertEquals(1, status(run, 1));
		String sent = run.actionFile("result", 1);
		assertTrue(sent, sent.matches("(?s).*<header><CorrelationID>A{32}</CorrelationID><MessageID>[^<]{32}</MessageID>.*"));
		assertTrue(sent, sent.contains("<MessageFormat>MQSTR</MessageFormat>") && sent.contains("<Charset>UTF-8</Charset>"));
		// browse leaves the message for the receive
		assertEquals("<bestellung>4711</bestellung>", run.actionFile("result", 2));
		assertEquals("<bestellung>4711</bestellung>", run.actionFile("result", 3));
		assertEquals(0, status(run, 4));
		assertEquals("", run.actionFile("result", 4));
		// put under syncpoint, backed out
		assertEquals(1, status(run, 5));
		assertEquals(1, status(run, 6));
		assertEquals(0, status(run, 7));
		// put under syncpoint, committed; a maxMessageSize too small fails and leaves it there
		assertEquals(1, status(run, 9));
		assertEquals(-1, status(run, 10));
		assertTrue(run.actionFile("result", 10).contains("2080"));
		assertEquals(1, status(run, 11));
		assertTrue(run.actionFile("result", 11).contains("<body><bestellung>4711</bestellung></body>"));
		// the model queue makes the dynamic queue X4.TEMP; destroyQueue deletes it with its message
		assertEquals("<queue>X4.TEMP</queue>", run.actionFile("result", 12).replaceAll("<\\?xml[^>]*>\\s*", ""));
		assertEquals(1, status(run, 13));
		// browsing it with the alias temp, whose configuration has no waitInterval
		assertEquals(1, status(run, 16));
		assertTrue(run.actionFile("result", 16).contains("<body><bestellung>4711</bestellung></body>"));
		assertEquals(1, status(run, 14));
		assertEquals(0, status(run, 15));
	}
}
