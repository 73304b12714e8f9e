/*
 * Runs the sink, global context, properties, log4j, zip and assertion processes and checks each
 * action by its number. The global context actions share one store during a run, so each
 * expectation depends on what earlier actions put or removed.
 */
package de.lanritro.integration.adapter;

import static de.lanritro.integration.adapter.AdapterRuns.bytes;
import static de.lanritro.integration.adapter.AdapterRuns.result;
import static de.lanritro.integration.adapter.AdapterRuns.run;
import static de.lanritro.integration.adapter.AdapterRuns.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.lanritro.integration.adapter.propertycontainer.PropertyContainer;
import de.lanritro.integration.engine.WorkflowRun;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;

/**
 * Sink, global context, properties, logging, zip and assertion adapters run in a process.
 */
public class ContextAdaptersTest {

	@Test
	public void sinkGivesNothingWithStatusZero() throws Exception {
		WorkflowRun run = run("sink", "Hi");
		assertEquals(0, status(run, 1));
		assertEquals(0, status(run, 2));
		// Action 2's result file exists but is empty, while its status is 0.
		assertEquals("", result(run, 2));
	}

	@Test
	public void globalContextActions() throws Exception {
		WorkflowRun run = run("globalcontext", "Hi");
		assertEquals("Hi", result(run, 1)); // put
		// putGet returns the value stored before it under its key, so the result is empty here.
		assertEquals("", result(run, 2)); // putGet: no earlier value
		assertEquals("Hi", result(run, 3)); // get
		assertTrue(result(run, 4).endsWith("<GlobalContext><Key>gc.one</Key><Key>gc.two</Key></GlobalContext>"));
		assertTrue(result(run, 5).endsWith("<GlobalContext><Key>gc.two</Key></GlobalContext>"));
		assertFalse(result(run, 6).contains("gc.two"));
		assertTrue(result(run, 7).contains("<Key>gc.one</Key><Key>gc.two</Key>")); // keepAllMatching
		assertTrue(result(run, 8).endsWith("<GlobalContext><Key>gc.one</Key></GlobalContext>")); // removeAllMatching
		assertEquals("Hi", result(run, 9)); // remove
		assertEquals(-1, status(run, 10)); // no filter
	}

	@Test
	public void propertiesReadersFillTheirContainers() throws Exception {
		WorkflowRun run = run("properties", "Hi");
		assertEquals(1, status(run, 1));
		// getProperty is a static lookup, so this read sees what action 1 loaded during the run in
		// the same JVM.
		assertTrue(PropertyContainer.getProperty("errors.E1").toString().contains("FehlerText: Missing value FehlerTyp: F"));
		assertEquals(-1, status(run, 2)); // no class name
		assertEquals(1, status(run, 3));
		assertTrue(result(run, 4).contains("<err.E1>Missing value,F,SG1,1,Y</err.E1>"));
		assertFalse(result(run, 4).contains("err.E2")); // filtered out
		// A missing properties file gives status 0, unlike the -1 for a missing class name.
		assertEquals(0, status(run, 5)); // no such file
	}

	@Test
	public void log4jAdaptersLogTheInputOrItsMessages() throws Exception {
		String input = "<logs><log><message level=\"ERROR\">logged</message></log></logs>";
		StringWriter log = new StringWriter();
		run("log4j", input, "x4.test.log", log);
		String[] lines = log.toString().split("\n");
		// Four lines are expected: the input logged by the old and the new adapter, one message in
		// the InstanceName/PID format, and one plain message.
		assertEquals(4, lines.length);
		// The input goes into the regex as a literal; it contains no regex metacharacters. \d+
		// accepts whatever process id the run got.
		assertTrue(lines[0].matches("WARN InstanceName: X4 PID: \\d+ Message: " + input)); // old
		assertEquals(lines[0], lines[1]); // new
		assertTrue(lines[2].matches("ERROR InstanceName: X4 PID: \\d+ Message: logged"));
		// With nothing modified, only the "%p %m" layout shapes the line.
		assertEquals("ERROR logged", lines[3]); // modifyMessage nothing
	}

	@Test
	public void sixtAdaptersZipTheInput() throws Exception {
		WorkflowRun run = run("sixt", "Hi");
		String[] names = { "old.txt", "new.txt" };
		for (int i = 0; i < names.length; i++) {
			// Results 1 and 2 hold zip data. Each must open with one entry, old.txt and then
			// new.txt, whose content is the two bytes of Hi.
			ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes(run, i + 1)));
			ZipEntry entry = zip.getNextEntry();
			assertEquals(names[i], entry.getName());
			byte[] content = new byte[10];
			// The 10-byte buffer is larger than the entry, so this read is expected to return both
			// bytes.
			assertEquals(2, zip.read(content));
			assertEquals("Hi", new String(content, 0, 2));
		}
	}

	@Test
	public void assertionChecksTheSize() throws Exception {
		WorkflowRun run = run("assertion", "Hi");
		assertEquals(1, status(run, 1));
		// Action 2 fails the size check with status -1, yet its result still holds the input.
		assertEquals(-1, status(run, 2));
		assertEquals("Hi", result(run, 2));
	}
}
