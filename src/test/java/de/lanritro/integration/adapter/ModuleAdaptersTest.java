/*
 * Runs processes of the module adapters through AdapterRuns, which gives each action's status as
 * an int and its result as text. Each test runs one process on a short input and checks several
 * numbered actions of it.
 */
package de.lanritro.integration.adapter;

import static de.lanritro.integration.adapter.AdapterRuns.result;
import static de.lanritro.integration.adapter.AdapterRuns.run;
import static de.lanritro.integration.adapter.AdapterRuns.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.lanritro.integration.engine.WorkflowRun;

import java.io.File;

import org.junit.Test;

/**
 * The iXxml and iXmerge modules, and the URL and multipart readers, in a process.
 */
public class ModuleAdaptersTest {

	@Test
	public void xmlWritesAndReadsRepositoryDocuments() throws Exception {
		// Action 1 of the xml process writes this file into the repository; it is deleted in
		// finally so the next run starts without it.
		File written = new File("src/test/resources/repository/10/adapters/written.xml");
		try {
			WorkflowRun run = run("xml", "<a>Hi</a>");
			assertEquals(1, status(run, 1));
			assertTrue(written.isFile());
			assertTrue(result(run, 2).endsWith("<a>Hi</a>"));
			assertTrue(result(run, 3).endsWith("<a>Hi</a>")); // binary
			assertEquals(-1, status(run, 4)); // no such document
		} finally {
			written.delete();
		}
	}

	@Test
	public void mergeJoinsXmlUnderMergeAndTextInARow() throws Exception {
		WorkflowRun run = run("merge", "Hi");
		assertTrue(result(run, 3).endsWith("<Merge><Data><![CDATA[Hi]]></Data><base64>SGk=</base64></Merge>"));
		// Action 6 puts the bytes of "Hi" as hex (48 69) and its base64 form SGk= in one row with
		// nothing between them.
		assertEquals("4869SGk=", result(run, 6));
	}

	@Test
	public void urlReaderReadsTheUrl() throws Exception {
		assertTrue(result(run("urlreader", null), 1).startsWith("E1=Missing value"));
	}

	@Test(timeout = 20000)
	public void multipartReaderGivesPartsByIndexAndInALoop() throws Exception {
		// The boundary is XX, with two parts and a closing --XX--; part 1 is text and part 2 is
		// XML.
		String multipart = "--XX\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\nfirst\r\n--XX\r\nContent-Type: text/xml\r\n\r\n<b>second</b>\r\n--XX--\r\n";
		WorkflowRun run = run("multipart", multipart);
		assertEquals("<b>second</b>", result(run, 1));
		assertTrue(result(run, 2).contains("<header><name>Content-Type</name><value>text/plain; charset=UTF-8</value></header>"));
		assertTrue(result(run, 2).contains("<content encoding=\"base64\">Zmlyc3Q=</content>"));
		// Action 3 asks for part 5 of a two-part body and fails with -1, while action 5 still
		// holds the last part the loop gave and action 4 ends with status 0.
		assertEquals(-1, status(run, 3)); // no part 5
		assertEquals("<b>second</b>", result(run, 5)); // the last part the loop gave
		assertEquals(0, status(run, 4));
	}
}
