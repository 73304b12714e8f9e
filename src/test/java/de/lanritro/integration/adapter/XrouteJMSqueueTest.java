package de.lanritro.integration.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.lanritro.integration.engine.WorkflowRun;

import java.io.File;
import java.nio.file.Files;

import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.util.IOHelper;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * XrouteJMSqueue in a process against an embedded ActiveMQ broker on 127.0.0.1:36161, reached
 * through ActiveMQ's JNDI context factory as the routes messaging/jms.xml and jmstopic.xml give it.
 */
public class XrouteJMSqueueTest {

	private static BrokerService broker;

	private static File dataDir;

	@BeforeClass
	public static void startBroker() throws Exception {
		dataDir = Files.createTempDirectory("x4-activemq").toFile();
		broker = new BrokerService();
		broker.setBrokerName("x4test");
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.setDataDirectoryFile(dataDir);
		broker.addConnector("tcp://127.0.0.1:36161");
		broker.start();
		broker.waitUntilStarted();
	}

	@AfterClass
	public static void stopBroker() throws Exception {
		broker.stop();
		broker.waitUntilStopped();
		IOHelper.deleteFile(dataDir);
	}

	private static int status(WorkflowRun run, int action) throws Exception {
		return Integer.parseInt(run.actionFile("status", action));
	}

	@Test
	public void sendsWithPropertiesBrowsesAndReceivesByFilterFromAQueue() throws Exception {
		WorkflowRun run = new WorkflowRun("messaging/jmsqueue.wrf", "<order>4711</order>");

		for (int action = 1; action <= 5; action++)
			assertEquals("action " + action, 1, status(run, action));
		assertTrue(run.actionFile("result", 1).contains("<ids><id><![CDATA[ID:"));
		assertTrue(run.actionFile("result", 3).contains("<documents>2</documents>"));
		// the filter skips Anna's message, which came first; Bert's body is the id receipt of Anna's send
		String bert = run.actionFile("result", 4);
		assertTrue(bert, bert.contains("<header><name>Kunde</name><value>Bert</value></header>"));
		assertTrue(bert, bert.contains("<body><ids><id><![CDATA[ID:"));
		String anna = run.actionFile("result", 5);
		assertTrue(anna, anna.trim().endsWith("<order>4711</order>"));
		// empty queue: tried once for the timeout, status 0 and no result
		assertEquals(0, status(run, 6));
		// transacted: disconnect closes the connection too
		assertEquals(1, status(run, 7));
		for (int i = 0; i < 50 && broker.getRegionBroker().getClients().length > 0; i++)
			Thread.sleep(100);
		assertEquals(0, broker.getRegionBroker().getClients().length);
	}

	@Test
	public void sendsTheMessagesOfTheInputWithTheirHeaders() throws Exception {
		String input = "<messages><message type=\"bytes\"><headers><header><name>Kunde</name><value>Carl</value></header></headers>"
				+ "<body base64=\"true\">AAEC/w==</body></message><message type=\"stream\"><body>Strom</body></message>"
				+ "<message><headers><header><name>JMSCorrelationID</name><value>K-9</value></header></headers>"
				+ "<body><order>9</order></body></message></messages>";
		WorkflowRun run = new WorkflowRun("messaging/jmsheaders.wrf", input);

		for (int action = 1; action <= 5; action++)
			assertEquals("action " + action, 1, status(run, action));
		assertEquals(3, run.actionFile("result", 1).split("<id>").length - 1);
		String browsed = run.actionFile("result", 2);
		assertEquals(3, browsed.split("<document>").length - 1);
		assertTrue(browsed, browsed.contains("<value>K-9</value>"));
		String bytes = run.actionFile("result", 3);
		assertTrue(bytes, bytes.contains("<value>Carl</value>") && bytes.contains("<body>AAEC/w==</body>"));
		assertEquals("Strom", run.actionFile("result", 4));
		String text = run.actionFile("result", 5);
		assertTrue(text, text.contains("<value>K-9</value>") && text.contains("<body><order>9</order></body>"));
	}

	@Test
	public void aDurableSubscriptionGetsTheObjectPublishedAfterIt() throws Exception {
		WorkflowRun run = new WorkflowRun("messaging/jmstopic.wrf",
				"<object class=\"java.util.Date\"><time>86400000</time></object>");

		assertEquals(0, status(run, 1));
		assertEquals(1, status(run, 2));
		assertEquals(1, status(run, 3));
		assertTrue(run.actionFile("result", 3), run.actionFile("result", 3).contains("<time>86400000</time>"));
		// a topic can't be browsed
		assertEquals(-1, status(run, 4));
		assertTrue(run.actionFile("result", 4).contains("Invalid approach TOPIC"));
	}
}
