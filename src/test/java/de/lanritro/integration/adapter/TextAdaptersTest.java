package de.lanritro.integration.adapter;

import static de.lanritro.integration.adapter.AdapterRuns.bytes;
import static de.lanritro.integration.adapter.AdapterRuns.result;
import static de.lanritro.integration.adapter.AdapterRuns.run;
import static de.lanritro.integration.adapter.AdapterRuns.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.lanritro.integration.engine.WorkflowRun;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import org.dom4j.DocumentHelper;
import org.junit.Test;

/**
 * Adapters that read or reshape text and XML, each run by iXadMan in a process.
 */
public class TextAdaptersTest {

	@Test
	public void ascii2xmlWrapsTheTextInData() throws Exception {
		assertTrue(result(run("ascii2xml", "Hi"), 1).endsWith("<Data><![CDATA[Hi]]></Data>"));
	}

	@Test
	public void audatexReadsWagesAndPaintingPrices() throws Exception {
		String report = "AUDATEX\n A R B E I T S L O H N  ZEITBASIS 10 AW = 1 STD  PREIS/KL 1 = 80.00 EUR/STD\n PREIS/KL 2 = 9.00 EUR/AW\n\n"
				+ " L A C K I E R U N G  ZEITBASIS 10 AW = 1 STD  PREIS = 100.00 EUR/STD\n";
		String result = result(run("audatex", report), 1);
		assertTrue(result.contains("<Klasse nr=\"2\"><Original><Wert>9.00</Wert><Einheit>AW</Einheit></Original><Stunde><Wert>90.0</Wert>"));
		assertTrue(result.contains("<Lackierung><Zeitbasis><Original><Wert>10.0</Wert><Einheit>AW</Einheit></Original>"));
		assertTrue(result.contains("<Preis><Original><Wert>100.00</Wert>"));
		// a Lackierung header right after the last price line
		result = result(run("audatex", report.replace("\n\n", "\n")), 1);
		assertTrue(result, result.contains("<Lackierung><Zeitbasis><Original><Wert>10.0</Wert>"));
	}

	@Test
	public void recordCounterCountsBySeparator() throws Exception {
		assertTrue(result(run("recordcounter", "a;b;c"), 1).endsWith("<RecordCount>3</RecordCount>"));
	}

	@Test
	public void configReaderFillsInX4AndJavaSettings() throws Exception {
		String result = result(run("configreader", "<Config><X4Config><Param><Key>x4.instanceName</Key></Param></X4Config>"
				+ "<JavaConfig><Param><Key>file.separator</Key></Param></JavaConfig></Config>"), 1);
		assertTrue(result.contains("<Param><Key>x4.instanceName</Key><Value>X4</Value></Param>"));
		assertTrue(result.contains("<Param><Key>file.separator</Key><Value>/</Value></Param>"));
	}

	@Test
	public void replaceReplacesByRegex() throws Exception {
		assertEquals("HeLo", result(run("replace", "Hello"), 1));
	}

	@Test
	public void grepKeepsTheMatchingLines() throws Exception {
		assertTrue(result(run("grep", "abc\nbcd\nbx"), 1).endsWith("<Text><Line lineNo=\"2\">bcd</Line><Line lineNo=\"3\">bx</Line></Text>"));
	}

	@Test
	public void textToLinesSkipsAndCounts() throws Exception {
		assertTrue(result(run("text2lines", "a\nb\nc\nd"), 1).endsWith("<Text><Line lineNo=\"2\">b</Line><Line lineNo=\"3\">c</Line></Text>"));
	}

	@Test(timeout = 20000)
	public void streamSplitterCutsBlocksUntilTheEnd() throws Exception {
		WorkflowRun run = run("streamsplitter", "abcde");
		assertEquals("e", result(run, 2)); // the third block of two bytes
		assertEquals(0, status(run, 1));
		assertEquals(0, status(run, 3));
		assertEquals(-1, status(run, 4)); // block size 0
	}

	@Test
	public void elementWrapperWrapsTextAndXml() throws Exception {
		WorkflowRun run = run("elementwrapper", "Hi");
		assertTrue(result(run, 1).endsWith("<Wrap>Hi</Wrap>"));
		assertTrue(result(run, 2).endsWith("<Wrap><Wrap>Hi</Wrap></Wrap>"));
	}

	@Test
	public void documentPropertiesSetsEncodingAndMimeType() throws Exception {
		WorkflowRun run = run("documentproperties", "<a/>");
		assertEquals("<a/>", run.result());
		assertEquals("text/xml", run.engine.getEndResult().getMimeType());
		assertEquals("ISO-8859-1", run.engine.getEndResult().getEncoding());
	}

	@Test
	public void documentEncodingRewritesTheXmlInTheTargetEncoding() throws Exception {
		String result = new String(bytes(run("documentencoding", "<a>\u00e4</a>"), 1), "ISO-8859-1");
		assertTrue(result.startsWith("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"));
		assertTrue(result.contains("<a>\u00e4</a>"));
		// an XML document's bytes in another encoding than its own name that encoding
		X4Document doc = X4DocumentFactory.createX4Document(DocumentHelper.parseText("<a>\u00e4</a>"), "UTF-8", "text/xml");
		result = new String(doc.getAsByteArray("ISO-8859-1"), "ISO-8859-1");
		assertTrue(result, result.startsWith("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>") && result.contains("<a>\u00e4</a>"));
		doc.setEncoding("ISO-8859-1");
		assertEquals(result, new String(doc.getAsByteArray(), "ISO-8859-1"));
	}

	@Test
	public void xpathSelectorGivesOneNodePerCallThenClears() throws Exception {
		WorkflowRun run = run("xpathselector", "<r><i>1</i><i>2</i></r>");
		assertTrue(result(run, 1).endsWith("<i>1</i>"));
		assertTrue(result(run, 2).endsWith("<i>2</i>"));
		assertEquals(0, status(run, 3));
		assertEquals(1, status(run, 4));
		assertEquals(-1, status(run, 6)); // the input is no XML
		assertTrue(result(run, 6).contains("DocumentException"));
	}
}
