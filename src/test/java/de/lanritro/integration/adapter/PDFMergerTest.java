/*
 * Builds small PDFs with OfficeRun.pdf, sends them base64-encoded inside input elements with an
 * order attribute, and runs the office merge process. It then decodes /Data/output and compares
 * the page texts that OfficeRun.texts extracts.
 */
package de.lanritro.integration.adapter;

import static de.lanritro.integration.adapter.pdf.OfficeRun.pdf;
import static de.lanritro.integration.adapter.pdf.OfficeRun.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.Ostermiller.util.Base64;

import de.lanritro.integration.adapter.pdf.OfficeRun;

import org.dom4j.DocumentHelper;
import org.junit.Test;

/**
 * PDFMerger run by iXadMan in a process of repository/10/office.
 */
public class PDFMergerTest {

	@Test
	public void mergerJoinsThePdfsInTheirOrder() throws Exception {
		// The input with order 2 comes first in the document, so the expected page order shows the
		// merger follows the attribute, not the document order.
		String input = "<Data><input order=\"2\">" + Base64.encodeToString(pdf(new String[] { "second" })) + "</input>"
				+ "<input order=\"1\">" + Base64.encodeToString(pdf(new String[] { "first", "first too" })) + "</input></Data>";
		OfficeRun run = new OfficeRun("merge.wrf", input);
		assertEquals(1, run.status(1));
		String merged = DocumentHelper.parseText(run.result(1)).valueOf("/Data/output");
		assertArrayEquals(new String[] { "first", "first too", "second" }, texts(Base64.decodeToBytes(merged)));
	}

	@Test
	public void mergerSortsTheOrdersAsNumbersAndKeepsEqualOrders() throws Exception {
		// With orders "10" and "2", a string sort would put ten first, and the two inputs with
		// order 2 must keep their document order: two, two too, ten.
		String input = "<Data><input order=\"10\">" + Base64.encodeToString(pdf(new String[] { "ten" })) + "</input>"
				+ "<input order=\"2\">" + Base64.encodeToString(pdf(new String[] { "two" })) + "</input>"
				+ "<input order=\"2\">" + Base64.encodeToString(pdf(new String[] { "two too" })) + "</input></Data>";
		OfficeRun run = new OfficeRun("merge.wrf", input);
		String merged = DocumentHelper.parseText(run.result(1)).valueOf("/Data/output");
		assertArrayEquals(new String[] { "two", "two too", "ten" }, texts(Base64.decodeToBytes(merged)));
	}
}
