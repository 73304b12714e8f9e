package de.lanritro.integration.adapter.pcmladapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.lanritro.integration.engine.WorkflowRun;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.junit.Test;

/**
 * PCMLAdapter in the process hosts/pcmladapter.wrf against the IBM i stand-in: the PCML of
 * hosts/pcml-input.xml, then a program whose output can not take its input.
 */
public class PCMLAdapterTest {

	@Test
	public void programsEchoTheirInputsAndAValueNotOfItsTypeEndsTheCall() throws Exception {
		WorkflowRun run = new WorkflowRun("hosts/pcmladapter.wrf",
				new String(Files.readAllBytes(Paths.get("src/test/resources/repository/10/hosts/pcml-input.xml")), "UTF-8"));
		assertEquals("1", run.actionFile("status", 1));
		Document result = DocumentHelper.parseText(run.actionFile("result", 1));
		// The first child of ECHO is TOTAL, so the outputs keep the order the PCML declares.
		assertEquals("TOTAL", ((org.dom4j.Element) result.getRootElement().element("ECHO").elements().get(0)).getName());
		assertEquals("12.50", result.valueOf("/pcml/ECHO/TOTAL"));
		assertEquals("Bonn", result.valueOf("/pcml/ECHO/CITY"));
		// ROWS repeats; the second row's V holds "b".
		assertEquals("b", result.valueOf("/pcml/ECHO/ROWS[2]/V"));
		assertEquals("CPF9811", result.valueOf("/pcml/msg/@msgId"));


		// IN is char(3) "abc" and OUT is int(4); echoing IN into OUT cannot work.
		WorkflowRun bad = new WorkflowRun("hosts/pcmladapter.wrf", "<pcml><program name=\"P\" path=\"/QSYS.LIB/X4LIB.LIB/P.PGM\">"
				+ "<data name=\"IN\" type=\"char\" length=\"3\" usage=\"input\" init=\"abc\"/>"
				+ "<data name=\"OUT\" type=\"int\" length=\"4\" usage=\"output\"/></program></pcml>");
		assertEquals("-1", bad.actionFile("status", 1));
		assertTrue(bad.actionFile("result", 1), bad.actionFile("result", 1).contains("PcmlException: value 'abc' not valid for OUT"));
	}
}
