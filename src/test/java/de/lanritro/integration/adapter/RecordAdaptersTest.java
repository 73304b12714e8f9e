/*
 * Runs the record-format processes under records through WorkflowRun and checks the XML or text
 * they produce, along with their status. The gdv helper pads a record to the 256 characters a GDV
 * line takes, so inputs can be built as plain concatenation.
 */
package de.lanritro.integration.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.lanritro.integration.engine.WorkflowRun;

import org.junit.Test;

/**
 * The record-format adapters of this package (ASCIIGDV, ASCIIPreSuffix, ASCIIWriter,
 * CopyBookReader, CopyBookWriter, GDVWriter), each run by iXadMan in a process of
 * src/test/resources/repository/10/records.
 */
public class RecordAdaptersTest {

	/**
	 * The name is resolved to records/<name>.wrf in the repository.
	 */
	private static WorkflowRun run(String name, String input) {
		return new WorkflowRun("records/" + name + ".wrf", input);
	}

	/** a GDV record: the text padded with blanks to 256 characters */
	private static String gdv(String text) {
		// Longer text is left as it is; only shorter text is padded.
		StringBuffer record = new StringBuffer(text);
		while (record.length() < 256) {
			record.append(' ');
		}
		return record.toString();
	}

	@Test
	public void asciiGdvReadsTheRecordsByTypeAndTheirBinaryData() throws Exception {
		// The Vorsatz is "0001SENDER    " (14 characters) plus 81 blanks, so Version "001" starts
		// at character 96. The 4900 record gives Offset 00001 and Laenge 00005, and the 5 bytes
		// "Hello" follow it directly, coming back as base64 SGVsbG8=.
		String input = gdv("0001SENDER    " + gdv("").substring(0, 81) + "001") + gdv("0100      080Ann") + gdv("49000000100005") + "Hello"
				+ gdv("9999   0000000002");
		WorkflowRun run = run("asciigdv", input);
		assertEquals("1", run.actionFile("status", 1));
		String result = run.actionFile("result", 1);
		assertTrue(result, result.contains("<Vorsatz><Satzart>0001</Satzart><Absender>SENDER</Absender><Filler></Filler><Version>001</Version></Vorsatz>"));
		// Sparte 080 belongs to the group SV
		assertTrue(result, result.contains("<Vertrag><Satzart>0100</Satzart><Filler></Filler><Sparte>080</Sparte><Name>Ann</Name></Vertrag>"));
		assertTrue(result, result.contains("<Dokument><Satzart>4900</Satzart><Offset>00001</Offset><Laenge>00005</Laenge><Binary_Data>SGVsbG8=</Binary_Data></Dokument>"));
		assertTrue(result, result.endsWith("<Nachsatz><Satzart>9999</Satzart><Filler></Filler><Anzahl>0000000002</Anzahl></Nachsatz></Data>"));
		// shorter than a record
		assertEquals("-1", run("asciigdv", gdv("0001")).actionFile("status", 1));
	}

	@Test
	public void asciiPreSuffixCutsRecordsAndColumnsKeepingEmptyColumns() throws Exception {
		// The prefix P: selects the Person record, and ",," produces an empty Value instead of
		// dropping the column.
		WorkflowRun run = run("presuffix", "P:Ann,,Bonn\nP:Bob,12,Koeln\n");
		assertTrue(run.actionFile("result", 1), run.actionFile("result", 1).endsWith("<Data><Person><Value>Ann</Value><Value></Value><Value>Bonn</Value></Person>"
				+ "<Person><Value>Bob</Value><Value>12</Value><Value>Koeln</Value></Person></Data>"));
	}

	@Test
	public void asciiWriterWritesFixedWidthAndSeparatedColumns() throws Exception {
		WorkflowRun run = run("domwriter", "<Data><Head><Customer>Ann</Customer><Amount>42</Amount></Head>"
				+ "<Item><Article>pen</Article><Count>2</Count></Item></Data>");
		// Customer is padded to 5 characters, followed by ";", and Amount is zero-padded to 4
		// digits. The Item line starts with "#", with Article at width 5 and Count at 2 digits.
		assertEquals("Ann  ;0042\n#pen  02\n", run.actionFile("result", 1));
		// a non-ASCII character counts as one character of the width
		assertEquals("J\u00f6   ;0042\n", run("domwriter", "<Data><Head><Customer>J\u00f6</Customer><Amount>42</Amount></Head></Data>").actionFile("result", 1));
	}

	@Test
	public void copyBookReaderReadsRecordsByIdentifierAndCopyBookWriterWritesThemBack() throws Exception {
		String data = "HAnn  02\nI01250\nI00399\n";
		WorkflowRun run = run("ccb", data);
		assertEquals("1", run.actionFile("status", 1));
		assertTrue(run.actionFile("result", 1), run.actionFile("result", 1).endsWith("<Data><Head><Type>H</Type><Customer>Ann</Customer><Items>2</Items></Head>"
				+ "<Item><Type>I</Type><Price>12.50</Price></Item><Item><Type>I</Type><Price>3.99</Price></Item></Data>"));
		assertEquals(data, run.actionFile("result", 2));
		assertEquals("1", run.actionFile("status", 2));
	}

	@Test
	public void copyBookReaderRefusesAShortRecordOnlyInStrictMode() throws Exception {
		// "Ann  00" is 7 characters, too short for the Amount column. Action 1, in strict mode,
		// fails, while action 2 gives an empty Amount.
		WorkflowRun run = run("ccbstrict", "Ann  00");
		assertEquals("-1", run.actionFile("status", 1));
		assertTrue(run.actionFile("result", 1).contains("stream is not long enough to read column Amount"));
		assertTrue(run.actionFile("result", 2).endsWith("<Data><Head><Customer>Ann</Customer><Amount/></Head></Data>"));
	}

	@Test
	public void gdvWriterWritesTheRecordsInDescriptorOrderAndTheBinaryDataAfterThem() throws Exception {
		WorkflowRun run = run("gdvwriter", "<Data><Satz4900><Satzart>4900</Satzart><Offset/><Laenge/><Binary_Data>SGVsbG8=</Binary_Data></Satz4900>"
				+ "<Satz0001><Satzart>1</Satzart></Satz0001>"
				+ "<Satz4900><Satzart>4900</Satzart><Offset/><Laenge/><Binary_Data>SGk=</Binary_Data></Satz4900></Data>");
		// Satz0001 comes after a Satz4900 in the input but is written first, and Satzart "1"
		// becomes 0001. Offsets are 1-based in the data block after the records: "Hello" takes
		// 1..5 (Laenge 5) and "Hi" starts at 6 (Laenge 2).
		assertEquals("0001          " + "49000000100005" + "49000000600002" + "HelloHi", run.actionFile("result", 1));
		assertEquals("1", run.actionFile("status", 1));
		// An element the descriptor does not know makes the whole run fail with -1 and the element
		// named in the message.
		WorkflowRun unknown = run("gdvwriter", "<Data><Satz7777/></Data>");
		assertEquals("-1", unknown.actionFile("status", 1));
		assertTrue(unknown.actionFile("result", 1).contains("Unallowed element [Satz7777]."));
	}
}
