package de.lanritro.integration.adapter.edifact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.lanritro.integration.engine.WorkflowRun;

import org.junit.Test;

/**
 * EdifactAdapter run by iXadMan in the process records/edifact.wrf: action 1 reads raw, action 2
 * writes that back, actions 3, 4 and 5 read stage 1, 2 and 3.
 */
public class EdifactAdapterTest {

	private static final String MESSAGE = "UNA:+.? 'UNB+UNOC:3+SENDER+RECEIVER+200101:1200+1'UNH+1+UTILMD:D:02B:UN'BGM+E01+DOC1'"
			+ "FTX+ACB+++a?+b'NAD+MS+9900001::293'CTA+IC+:Ann'COM+123:TE'IDE+24+TX1'LOC+172+DE0001'UNT+10+1'UNZ+1+1'";

	@Test
	public void readsRawAndWritesTheSameMessageBack() throws Exception {
		WorkflowRun run = new WorkflowRun("records/edifact.wrf", MESSAGE);
		String raw = run.actionFile("result", 1);
		assertTrue(raw, raw.contains("<EDIFACT decimalSeparator=\".\" segmentTerminator=\"'\" releaseIndicator=\"?\" dataSeparator=\"+\" componentSeparator=\":\">"
				+ "<Segment><Component><Data>UNB</Data></Component><Component><Data>UNOC</Data><Data>3</Data></Component>"));
		assertTrue(raw, raw.contains("<Component><Data>a+b</Data></Component>"));
		assertEquals(MESSAGE, run.actionFile("result", 2));
		assertEquals("1", run.actionFile("status", 2));
	}

	@Test
	public void readsTaggedSegmentsGroupedByServiceSegmentsAndByTheMessageType() throws Exception {
		WorkflowRun run = new WorkflowRun("records/edifact.wrf", MESSAGE);
		// stage 1: a flat list of segments
		assertTrue(run.actionFile("result", 3), run.actionFile("result", 3).contains("</UNB><UNH><Component><Data>1</Data></Component>"));
		// stage 2: messages inside the interchange
		String stage2 = run.actionFile("result", 4);
		assertTrue(stage2, stage2.contains("<UNH><Component><Data>1</Data></Component><Component><Data>UTILMD</Data><Data>D</Data><Data>02B</Data><Data>UN</Data></Component><BGM>"));
		assertTrue(stage2, stage2.contains("</NAD><CTA>"));
		assertTrue(stage2, stage2.endsWith("</UNT></UNH><UNZ><Component><Data>1</Data></Component><Component><Data>1</Data></Component></UNZ></UNB></EDIFACT>"));
		// stage 3: the segment groups of UTILMD D02B
		String stage3 = run.actionFile("result", 5);
		assertTrue(stage3, stage3.contains("<NAD><Component><Data>MS</Data></Component><Component><Data>9900001</Data><Data/><Data>293</Data></Component>"
				+ "<CTA><Component><Data>IC</Data></Component><Component><Data/><Data>Ann</Data></Component>"
				+ "<COM><Component><Data>123</Data><Data>TE</Data></Component></COM></CTA></NAD>"));
		assertTrue(stage3, stage3.contains("<IDE><Component><Data>24</Data></Component><Component><Data>TX1</Data></Component>"
				+ "<LOC><Component><Data>172</Data></Component><Component><Data>DE0001</Data></Component></LOC></IDE><UNT>"));
	}

	@Test
	public void anInputThatIsNoInterchangeIsAnError() throws Exception {
		WorkflowRun run = new WorkflowRun("records/edifact.wrf", "XYZ+1'");
		assertEquals("-1", run.actionFile("status", 1));
		assertEquals("-1", run.actionFile("status", 5));
	}
}
