package de.lanritro.integration.adapter.asciiwriter;

import static org.junit.Assert.assertEquals;

import de.lanritro.integration.engine.WorkflowRun;

import org.junit.Test;

/**
 * asciiwriter.ASCIIWriter run by iXadMan in the process records/asciiwriter.wrf with the
 * descriptor records/writer.xml.
 */
public class AsciiWriterTest {

	@Test
	public void writesLooseRecordsAndFixedOrderColumnsWithTheMandatoryDefaults() throws Exception {
		WorkflowRun run = new WorkflowRun("records/asciiwriter.wrf", "<Data><Head><Amount>42</Amount><Customer>Ann</Customer></Head>"
				+ "<Item><Count>2</Count><Article>pen</Article></Item><Item><Article>ink</Article></Item></Data>");
		// the prefix comes before Customer, which is written as it arrives (id 1, in sequence)
		assertEquals("[Ann  ;0042;DE]\n02;pen\nink;01", run.actionFile("result", 1));
		assertEquals("1", run.actionFile("status", 1));
		// columns all in order: the missing mandatory Country and the suffix are still added
		assertEquals("[Ann  ;0042;DE]", new WorkflowRun("records/asciiwriter.wrf", "<Data><Head><Customer>Ann</Customer><Amount>42</Amount></Head></Data>").actionFile("result", 1));
		// an empty loose record gets both mandatory defaults, separated
		assertEquals("-;01", new WorkflowRun("records/asciiwriter.wrf", "<Data><Item/></Data>").actionFile("result", 1));
		// without DescFile
		assertEquals("-1", run.actionFile("status", 2));
	}
}
