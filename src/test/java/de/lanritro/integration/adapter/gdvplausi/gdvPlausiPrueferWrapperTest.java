package de.lanritro.integration.adapter.gdvplausi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.lanritro.integration.engine.WorkflowRun;

import org.junit.Test;

/**
 * gdvPlausiPrueferWrapper in the process hosts/gdvplausibean.wrf with the GDV checker stand-in and
 * the definitions of hosts/gdv/plausi.ini, then with a missing ini file.
 */
public class gdvPlausiPrueferWrapperTest {

	@Test
	public void goodDataPassesBadDataGivesTheErrorsWithStatus0AndAMissingIniFails() throws Exception {
		String good = "0001VORSATZ XXXXXXXX\n0200040999999       \n9999NACHSATZ        ";
		WorkflowRun run = new WorkflowRun("hosts/gdvplausibean.wrf", good);
		assertEquals("1", run.actionFile("status", 1));
		assertEquals(good, run.actionFile("result", 1));
		assertEquals("-1", run.actionFile("status", 2));
		assertTrue(run.actionFile("result", 2).contains("Ini File not found!"));

		WorkflowRun bad = new WorkflowRun("hosts/gdvplausibean.wrf", "0200010 00012       ");
		assertEquals("0", bad.actionFile("status", 1));
		assertEquals("Satz 1 (0200): Feld Beitrag nicht numerisch: ' 00012'\r\n", bad.actionFile("result", 1));
	}
}
