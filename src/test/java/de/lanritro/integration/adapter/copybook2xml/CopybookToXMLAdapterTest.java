/*
 * Turns copybook text into nested record and column elements and compares the tail of the output.
 * Level numbers decide the nesting, and each line begins with a six-character sequence area.
 */
package de.lanritro.integration.adapter.copybook2xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.lanritro.integration.engine.WorkflowRun;

import org.junit.Test;

/**
 * CopybookToXMLAdapter run by iXadMan in the process records/copybook2xml.wrf.
 */
public class CopybookToXMLAdapterTest {

	@Test
	public void nestsTheLevelsOfTheCopybook() throws Exception {
		String copybook = "000100 01 ORDER.\n"
				+ "000200*   A COMMENT.\n"
				+ "000300    05 HEAD.\n"
				+ "000400       10 CUST-ID PIC X(5).\n"
				+ "000500       10 KIND PIC 9 VALUE 1.\n"
				+ "000600    05 ITEMS OCCURS 3.\n"
				+ "000700       10 PRICE PIC 9(3)V99.\n"
				+ "000800 01 TRAILER PIC X(2).\n";
		WorkflowRun run = new WorkflowRun("records/copybook2xml.wrf", copybook);
		assertTrue(run.actionFile("result", 1), run.actionFile("result", 1).endsWith("<ccb><record number=\"1\" name=\"ORDER\" occurs=\"\">"
				+ "<record number=\"5\" name=\"HEAD\" occurs=\"\"><column number=\"10\" name=\"CUST-ID\" type=\"PIC X(5)\"/>"
				+ "<column number=\"10\" name=\"KIND\" type=\"PIC 9 \"><value>1</value></column></record>"
				+ "<record number=\"5\" name=\"ITEMS\" occurs=\"3\"><column number=\"10\" name=\"PRICE\" type=\"PIC 9(3)V99\"/></record></record>"
				+ "<column number=\"1\" name=\"TRAILER\" type=\"PIC X(2)\"/></ccb>"));
		// a VALUE with a decimal point
		run = new WorkflowRun("records/copybook2xml.wrf", "000100 01 RATE PIC 9V9 VALUE 1.5.\n");
		// The period after 1.5 ends the entry, while the one inside the number stays in the value.
		assertTrue(run.actionFile("result", 1), run.actionFile("result", 1).endsWith("<ccb><column number=\"1\" name=\"RATE\" type=\"PIC 9V9 \"><value>1.5</value></column></ccb>"));
	}

	@Test
	public void aLineShorterThanThePreambleIsAnError() throws Exception {
		// Five characters, without the six-digit sequence number, so the line is shorter than the
		// area the adapter skips and the action ends with -1.
		assertEquals("-1", new WorkflowRun("records/copybook2xml.wrf", "01 A.\n").actionFile("status", 1));
	}
}
