/*
 * Runs hosts/windowsservice.wrf with the computers taken from the folders under the
 * jniwrapper.win32.root property. It checks three actions: all services of a computer, one service
 * selected by name, and an unknown computer.
 */
package de.lanritro.integration.adapter.windowsservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.lanritro.integration.engine.WorkflowRun;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.junit.Test;

/**
 * WindowsServiceAdapter in the process hosts/windowsservice.wrf against the JNIWrapper stand-in,
 * whose computers are the folders of hosts/win32.
 */
public class WindowsServiceAdapterTest {

	@Test
	public void listsAllServicesOrTheOneNamedAndFailsForAnUnknownComputer() throws Exception {
		System.setProperty("jniwrapper.win32.root", "src/test/resources/repository/10/hosts/win32");
		WorkflowRun run = new WorkflowRun("hosts/windowsservice.wrf", null);
		// Action 1 lists both services of the computer.
		Document all = DocumentHelper.parseText(run.actionFile("result", 1));
		assertEquals(2, all.selectNodes("/services/service").size());
		// A service element's text is its state. The startup type is an attribute.
		assertEquals("RUNNING", all.valueOf("/services/service[@name='Spooler']"));
		assertEquals("AUTO_START", all.valueOf("/services/service[@name='Spooler']/@startupType"));

		assertEquals("1", run.actionFile("status", 2));
		Document one = DocumentHelper.parseText(run.actionFile("result", 2));
		assertEquals(1, one.selectNodes("/services/service").size());
		assertEquals("STOPPED", one.valueOf("/services/service[@dispalyName='X4 Server']"));
		// The logon account keeps its backslash as read.
		assertEquals(".\\x4", one.valueOf("/services/service/@logOnAs"));

		// There is no folder for the computer nohost, so action 3 ends with -1 and its result
		// names it.
		assertEquals("-1", run.actionFile("status", 3));
		assertTrue(run.actionFile("result", 3).contains("nohost"));
	}
}
