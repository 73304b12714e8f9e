/*
 * Feeds text records through two reader processes and compares the tail of the XML they produce,
 * plus the status and error text for malformed input. The fixed variant cuts fields by position;
 * the loose variant splits on ';' and newline and chooses the record kind by its first field.
 */
package de.lanritro.integration.adapter.asciireader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.lanritro.integration.engine.WorkflowRun;

import org.junit.Test;

/**
 * asciireader.Adapter run by iXadMan in the processes records/asciifixed.wrf and
 * records/asciiloose.wrf, with the descriptors records/fixed.xml and records/loose.xml.
 */
public class AsciiReaderTest {

	@Test
	public void readsFixedLengthRecordsInFixedOrder() throws Exception {
		// The input is Ann padded to six characters, 0042, #, and pen padded to five; the expected
		// XML has the padding trimmed and 0042 read as 42.
		WorkflowRun run = new WorkflowRun("records/asciifixed.wrf", "Ann   0042#pen  ");
		assertEquals("1", run.actionFile("status", 1));
		assertTrue(run.actionFile("result", 1), run.actionFile("result", 1).endsWith("<Data><Head><Customer>Ann</Customer><Amount>42</Amount></Head>"
				+ "<Item><Article>pen</Article></Item></Data>"));
	}

	@Test
	public void readsSeparatedRecordsInLooseOrderByTheirIdentifier() throws Exception {
		// Records arrive in any order and each keeps its identifier as a Type element; an item
		// before the head still comes out in input order.
		WorkflowRun run = new WorkflowRun("records/asciiloose.wrf", "I;pen;2\nH;Ann\nI;ink;3\nT;2\n");
		assertEquals("1", run.actionFile("status", 1));
		assertTrue(run.actionFile("result", 1), run.actionFile("result", 1).endsWith("<Data><Item><Type>I</Type><Article>pen</Article><Count>2</Count></Item>"
				+ "<Head><Type>H</Type><Customer>Ann</Customer></Head><Item><Type>I</Type><Article>ink</Article><Count>3</Count></Item>"
				+ "<Trailer><Type>T</Type><Items>2</Items></Trailer></Data>"));
	}

	@Test
	public void anUnknownIdentifierBeforeTheMandatoryRecordIsAnError() throws Exception {
		WorkflowRun run = new WorkflowRun("records/asciiloose.wrf", "H;Ann\nX;pen\nT;0\n");
		assertEquals("-1", run.actionFile("status", 1));
		assertTrue(run.actionFile("result", 1).contains("Unable to find entity for id."));
	}

	@Test
	public void aFieldWithoutItsSeparatorIsAnError() throws Exception {
		// The last field has neither a trailing separator nor a newline, so the reader reaches the
		// end of the stream while looking for one.
		WorkflowRun run = new WorkflowRun("records/asciiloose.wrf", "T;0");
		assertEquals("-1", run.actionFile("status", 1));
		assertTrue(run.actionFile("result", 1).contains("end of stream."));
	}
}
