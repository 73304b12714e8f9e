/*
 * Runs the process records/szf.wrf through WorkflowRun on line-based text and checks two things
 * for action 1: the XML it writes and its status file.
 */
package de.lanritro.integration.adapter.szfreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.lanritro.integration.engine.WorkflowRun;

import org.junit.Test;

/**
 * SzfReader run by iXadMan in the process records/szf.wrf.
 */
public class SzfReaderTest {

	@Test
	public void nestsTheBlocksAndTakesTheQuotedValues() throws Exception {
		// Each NAME-START line opens an element that the matching NAME-END line closes. An
		// indented name with a quoted value becomes a leaf holding the text without quotes, and a
		// bare name such as Open becomes an empty element.
		WorkflowRun run = new WorkflowRun("records/szf.wrf", "Order-START\r\n Id \"42\"\r\n Name \"Ann Lee\"\r\n Item-START\r\n  Open\r\n Item-END\r\nOrder-END\r\n");
		assertTrue(run.actionFile("result", 1), run.actionFile("result", 1).endsWith("<Data><Order><Id>42</Id><Name>Ann Lee</Name><Item><Open/></Item></Order></Data>"));
		assertEquals("1", run.actionFile("status", 1));
	}

	@Test
	public void anEndTagThatDoesNotMatchIsAnError() throws Exception {
		// Item-END does not close the open Order. The action ends with -1, and the result still
		// holds the Order opened before the error. Line breaks here are plain \n, not \r\n as in
		// the first test.
		WorkflowRun run = new WorkflowRun("records/szf.wrf", "Order-START\nItem-END\n");
		assertEquals("-1", run.actionFile("status", 1));
		assertTrue(run.actionFile("result", 1).endsWith("<Data><Order/></Data>"));
	}
}
