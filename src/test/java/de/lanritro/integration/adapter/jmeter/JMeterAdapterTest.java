/*
 * Checks the JMeter adapter by building a fake JMeter home whose bin/ApacheJMeter.jar only carries
 * a manifest that points at NewDriver on the test classpath. It then starts a loopback HTTP peer
 * that counts its hits and runs the process web/jmeter.wrf once for the whole class, with plan.jmx
 * as input. Both tests only read the status and result files of that single run.
 */
package de.lanritro.integration.adapter.jmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.lanritro.integration.adapter.http.Peer;
import de.lanritro.integration.engine.WorkflowRun;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.apache.jmeter.NewDriver;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * JMeterAdapter in a process: the plan web/plan.jmx (one thread, two GET /hello) against a
 * loopback peer, run by the JMeter stand-in of stubs/ that the test puts into a JMeter home
 * (bin/ApacheJMeter.jar).
 */
public class JMeterAdapterTest {

	private static HttpServer server;

	/**
	 * Counts every request the peer answers, across all actions of the run.
	 */
	private static final AtomicInteger hits = new AtomicInteger();

	private static File jar;

	private static WorkflowRun run;

	@BeforeClass
	public static void runProcess() throws Exception {
		// The manifest's Main-Class and Class-Path stand for the real JMeter, so launching this
		// jar runs NewDriver from the location of its code source. The jar itself holds no
		// classes.
		jar = new File("target/web/jmeter/bin/ApacheJMeter.jar");
		jar.getParentFile().mkdirs();
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, NewDriver.class.getName());
		manifest.getMainAttributes().put(Attributes.Name.CLASS_PATH, NewDriver.class.getProtectionDomain().getCodeSource().getLocation().toString());
		new JarOutputStream(new FileOutputStream(jar), manifest).close();
		server = Peer.start(38146, exchange -> {
			hits.incrementAndGet();
			Peer.reply(exchange, 200, "text/plain", "hello".getBytes());
		});
		// Everything the tests check comes from this single run, so it must happen after the jar
		// is in place and the peer is listening.
		run = new WorkflowRun("web/jmeter.wrf", new String(Files.readAllBytes(Paths.get("src/test/resources/repository/10/web/plan.jmx")), "UTF-8"));
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
		// Removes the fake jar so a later build does not find a JMeter home.
		jar.delete();
	}

	@Test
	public void runsThePlanAndGivesTheResultLog() throws Exception {
		// Two actions each run the plan's two GET /hello requests: 2 x 2 = 4.
		assertEquals(4, hits.get());
		String xml = run.actionFile("result", 1);
		assertTrue(xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<testResults version=\"1.2\">\n<httpSample ts=\""));
		// Exactly two successful samples labelled hello: two matches split the log into three
		// pieces.
		assertEquals(2, xml.split(" lb=\"hello\" rc=\"200\" s=\"true\"/>").length - 1);
		assertEquals("1", run.actionFile("status", 1));
		// without outputFormat, timestamp and assertionResults: CSV, no time stamps
		assertEquals("label;responseCode\nhello;200\nhello;200\n", run.actionFile("result", 2));
		assertEquals("1", run.actionFile("status", 2));
	}

	@Test
	public void missingJMeterGivesErrorStatus() throws Exception {
		// The third action of the same run finds no JMeter and reports -1.
		assertEquals("-1", run.actionFile("status", 3));
	}
}
