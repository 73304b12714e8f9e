/*
 * Runs the geomatch process on one request with two queries and parses action 1's result XML,
 * which holds one ergebnis per anfrage in input order. The first query is matched and its fields
 * are checked; the second finds nothing and its place is echoed back. A second run whose root is a
 * single anfrage, not anfragen, must fail with -1 and an empty result root.
 */
package de.lanritro.integration.adapter.postDirekt;

import static org.junit.Assert.assertEquals;

import de.lanritro.integration.engine.WorkflowRun;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.junit.Test;

/**
 * GeoMatch in the process hosts/geomatch.wrf against the AFD stand-in, whose addresses are
 * hosts/afd.txt.
 */
public class GeoMatchTest {

	@Test
	public void eachQueryGetsItsAddressAndAnotherRootFails() throws Exception {
		WorkflowRun run = new WorkflowRun("hosts/geomatch.wrf", "<anfragen>"
				+ "<anfrage><plz>53111</plz><strasse>markt</strasse><hausnummer>1</hausnummer></anfrage>"
				+ "<anfrage><ort>Nirgendwo</ort></anfrage></anfragen>");
		// The action reports "1" although one query found nothing: each query's own outcome sits
		// in the treffer and status of its ergebnis.
		assertEquals("1", run.actionFile("status", 1));
		Document result = DocumentHelper.parseText(run.actionFile("result", 1));
		assertEquals(2, result.selectNodes("/ergebnisse/ergebnis").size());
		assertEquals("1", result.valueOf("/ergebnisse/ergebnis[1]/treffer"));
		// valueOf gives "" both for an empty tid and for a missing one, so this does not prove
		// that the element exists.
		assertEquals("", result.valueOf("/ergebnisse/ergebnis[1]/tid"));
		assertEquals("0", result.valueOf("/ergebnisse/ergebnis[1]/status"));
		assertEquals("Bonn", result.valueOf("/ergebnisse/ergebnis[1]/ort"));
		assertEquals("50.7357", result.valueOf("/ergebnisse/ergebnis[1]/geobreite"));
		// the fields past the twelfth are all andere_daten
		assertEquals(2, result.selectNodes("/ergebnisse/ergebnis[1]/andere_daten").size());
		assertEquals("0", result.valueOf("/ergebnisse/ergebnis[2]/treffer"));
		// The per-query status runs opposite to the action status: "0" for the matched query
		// above, "1" for this unmatched one.
		assertEquals("1", result.valueOf("/ergebnisse/ergebnis[2]/status"));
		assertEquals("Nirgendwo", result.valueOf("/ergebnisse/ergebnis[2]/ort"));

		WorkflowRun other = new WorkflowRun("hosts/geomatch.wrf", "<anfrage><plz>53111</plz></anfrage>");
		assertEquals("-1", other.actionFile("status", 1));
		// elements() counts only child elements, so the result must be a bare root element.
		assertEquals(0, DocumentHelper.parseText(other.actionFile("result", 1)).getRootElement().elements().size());
	}
}
