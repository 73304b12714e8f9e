/*
 * Starts the agent in a child JVM and a trap receiver in this one before the tests, and stops both
 * afterwards. The get, getnext, getbulk and trap processes are then run, and each action's status
 * and its result, cut to the root element, are compared. The receiver keeps every PDU in received
 * under that list's monitor, because snmp4j calls the responder on its own threads, and it answers
 * informs so the sender sees an acknowledgement. The error test captures the adapter package's
 * log4j output to check its messages.
 */
package de.lanritro.integration.adapter.snmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.lanritro.integration.engine.WorkflowRun;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * SNMPAdapter in processes (ldapsnmp/*.wrf) against snmp4j-agent on UDP 127.0.0.1:33161
 * (SnmpTestAgent, started in its own JVM) and a trap receiver on 33162.
 */
public class SNMPAdapterTest {

	/**
	 * The first pdu walks the subtree .4711.1; the second, with walk off, asks only for the
	 * successor of .4711.1.1.0.
	 */
	private static final String ATTRIBUTES = "<root><pdu oid=\"1.3.6.1.4.1.4711.1\" walk=\"true\"/><pdu oid=\"1.3.6.1.4.1.4711.1.1.0\" walk=\"false\"/></root>";

	/** what the attributes give: the walk of the subtree, then the successor of .1.0 */
	private static final String WALKED = "<root><pdu oid=\"1.3.6.1.4.1.4711.1.1.0\"><![CDATA[X4 agent]]></pdu><pdu oid=\"1.3.6.1.4.1.4711.1.2.0\"><![CDATA[42]]></pdu>"
			+ "<pdu oid=\"1.3.6.1.4.1.4711.1.3.0\"><![CDATA[loopback]]></pdu><pdu oid=\"1.3.6.1.4.1.4711.1.2.0\"><![CDATA[42]]></pdu></root>";

	private static Process agent;

	private static Snmp receiver;

	/**
	 * Raw list filled by the snmp4j listener thread and read by the test thread; every access is
	 * synchronized on it.
	 */
	private static final List received = new ArrayList();

	@BeforeClass
	public static void startAgentAndReceiver() throws Exception {
		// Uses this JVM's java binary and class path so the child can load SnmpTestAgent and
		// snmp4j. Merging stderr into stdout lets one reader see all output, so the child cannot
		// block on an unread error pipe.
		agent = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"),
				SnmpTestAgent.class.getName(), "127.0.0.1/33161").redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(agent.getInputStream()));
		String line;
		// Echoes agent output until "ready". If the stream ends first, line is null and the assert
		// fails instead of the tests hanging.
		while ((line = out.readLine()) != null && !line.equals("ready"))
			System.out.println(line);
		assertEquals("ready", line);

		// Binds port 33162. listen() comes only after the responder is added, so no PDU arrives
		// without a handler.
		receiver = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/33162")));
		receiver.addCommandResponder(new CommandResponder() {
			public void processPdu(CommandResponderEvent event) {
				PDU pdu = event.getPDU();
				synchronized (received) {
					received.add(pdu);
				}
				if (pdu.getType() == PDU.INFORM) {
					// the acknowledgement the inform waits for
					PDU response = (PDU) pdu.clone();
					response.setType(PDU.RESPONSE);
					try {
						event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(), event.getSecurityModel(), event.getSecurityName(),
								event.getSecurityLevel(), response, event.getMaxSizeResponsePDU(), event.getStateReference(), new StatusInformation());
					} catch (Exception e) {
						// processPdu cannot throw checked exceptions, so a failed response is
						// wrapped.
						throw new IllegalStateException(e);
					}
				}
			}
		});
		receiver.listen();
	}

	@AfterClass
	public static void stopAgentAndReceiver() throws Exception {
		receiver.close();
		// the agent ends when its input closes
		agent.getOutputStream().close();
		// Blocks until the agent has stopped and deleted its temporary files.
		agent.waitFor();
	}

	private static int status(WorkflowRun run, int action) throws Exception {
		return Integer.parseInt(run.actionFile("status", action));
	}

	private static String result(WorkflowRun run, int action) throws Exception {
		String result = run.actionFile("result", action);
		// Drops anything before the first "<root". When indexOf gives -1, max turns it into 0, so
		// text without a root, such as "", comes back whole.
		return result.substring(Math.max(0, result.indexOf("<root")));
	}

	@Test
	public void getReadsEachOidWithSnmpV2cAndV3() throws Exception {
		WorkflowRun run = new WorkflowRun("ldapsnmp/get.wrf", "<root><pdu oid=\"1.3.6.1.4.1.4711.1.1.0\"/><pdu oid=\"1.3.6.1.4.1.4711.1.2.0\" retries=\"0\" timeout=\"5\"/></root>");

		String expected = "<root><pdu oid=\"1.3.6.1.4.1.4711.1.1.0\"><![CDATA[X4 agent]]></pdu><pdu oid=\"1.3.6.1.4.1.4711.1.2.0\"><![CDATA[42]]></pdu></root>";
		for (int action = 1; action <= 2; action++) {
			assertEquals("action " + action, 1, status(run, action));
			assertEquals("action " + action, expected, result(run, action));
		}
	}

	@Test
	public void getNextWalksTheOidsWhoseWalkIsOnWhateverTheDefault() throws Exception {
		WorkflowRun run = new WorkflowRun("ldapsnmp/getnext.wrf", ATTRIBUTES);

		for (int action = 1; action <= 2; action++) {
			assertEquals("action " + action, 1, status(run, action));
			assertEquals("action " + action, WALKED, result(run, action));
		}
	}

	@Test
	public void getBulkWalksTheOidsWhoseWalkIsOnWhateverTheDefault() throws Exception {
		WorkflowRun run = new WorkflowRun("ldapsnmp/getbulk.wrf", ATTRIBUTES);

		for (int action = 1; action <= 2; action++) {
			assertEquals("action " + action, 1, status(run, action));
			assertEquals("action " + action, WALKED, result(run, action));
		}
	}

	@Test
	public void sendTrapSendsAnSnmpV1TrapAndAnSnmpV2cInform() throws Exception {
		String input = "<root><pdu oid=\"1.3.6.1.4.1.4711.2.1\">hello</pdu></root>";
		WorkflowRun run = new WorkflowRun("ldapsnmp/trap.wrf", input);

		for (int action = 1; action <= 2; action++) {
			assertEquals("action " + action, 1, status(run, action));
			// The trap action returns its input unchanged as its result.
			assertEquals("action " + action, input, result(run, action));
		}
		synchronized (received) {
			assertEquals(2, received.size());
			PDUv1 trap = (PDUv1) received.get(0);
			assertEquals(PDU.V1TRAP, trap.getType());
			assertEquals(PDUv1.ENTERPRISE_SPECIFIC, trap.getGenericTrap());
			// A VariableBinding prints as "oid = value".
			assertEquals("1.3.6.1.4.1.4711.2.1 = hello", trap.get(0).toString());
			PDU inform = (PDU) received.get(1);
			assertEquals(PDU.INFORM, inform.getType());
			assertEquals("1.3.6.1.4.1.4711.2.1 = hello", inform.get(0).toString());
		}
	}

	@Test
	public void anUnknownOidAMalformedOneOrNoAgentGiveTheErrorStatus() throws Exception {
		StringWriter log = new StringWriter();
		// %m%n puts each message on its own line, so consecutive messages can be matched as one
		// joined string below.
		WriterAppender appender = new WriterAppender(new PatternLayout("%m%n"), log);
		Logger.getLogger("de.lanritro.integration.adapter.snmp").addAppender(appender);
		WorkflowRun unknown, malformed;
		try {
			// action 1 asks an SNMPv1 agent, action 2 a port without agent
			unknown = new WorkflowRun("ldapsnmp/snmperrors.wrf", "<root><pdu oid=\"1.3.6.1.4.1.4711.9.0\"/></root>");
			malformed = new WorkflowRun("ldapsnmp/snmperrors.wrf", "<root><pdu oid=\"1.3.x\"/></root>");
		} finally {
			// Removed in finally so a run that throws does not leave the appender on the logger
			// for later tests.
			Logger.getLogger("de.lanritro.integration.adapter.snmp").removeAppender(appender);
		}

		for (int action = 1; action <= 2; action++) {
			assertEquals("action " + action, -1, status(unknown, action));
			// A failed get leaves an empty result, which the helper returns as "".
			assertEquals("", result(unknown, action));
			assertEquals("action " + action, -1, status(malformed, action));
		}
		String lines = log.toString();
		assertTrue(lines, lines.contains("SNMP operation GET failed: No such name\nSNMP operation GET failed: no result\n"));
		assertTrue(lines, lines.contains("ResponseEvent in get operation is not null but response = null\nSNMP operation GET failed: no result\n"));
		assertTrue(lines, lines.contains("SNMP operation GET failed: java.lang.NumberFormatException"));
	}
}
