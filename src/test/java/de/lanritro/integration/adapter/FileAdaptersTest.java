package de.lanritro.integration.adapter;

import static de.lanritro.integration.adapter.AdapterRuns.bytes;
import static de.lanritro.integration.adapter.AdapterRuns.result;
import static de.lanritro.integration.adapter.AdapterRuns.status;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import de.lanritro.integration.engine.WorkflowRun;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * File, archive and crypto adapters, each run by iXadMan in a process of
 * src/test/resources/repository/10/files; they write below target/x4files.
 */
public class FileAdaptersTest {

	private static final File DIR = new File("target/x4files");

	/** a.txt, and b.bin with its base64 wrapped over lines as mail programs do */
	private static final String DOCUMENTS = "<data><documents>"
			+ "<document><filename>a.txt</filename><content>SGVsbG8=</content></document>"
			+ "<document><filename>b.bin</filename><content>AAEC\r\nAwQF</content></document>"
			+ "</documents></data>";

	private static final byte[] B_BIN = { 0, 1, 2, 3, 4, 5 };

	@Before
	public void makeDirectories() {
		for (String name : new String[] { "doc", "docnew", "ext", "extnew" }) {
			new File(DIR, name).mkdirs();
		}
	}

	@After
	public void removeDirectories() {
		delete(DIR);
	}

	@Test
	public void zipAdaptersWriteTheDocumentsIntoAZipFile() throws Exception {
		WorkflowRun run = run("zip", DOCUMENTS);
		assertEquals("ok", result(run, 1));
		assertEquals("ok", result(run, 2));
		for (String zip : new String[] { "old.zip", "new.zip" }) {
			List<String> entries = entries(new FileInputStream(new File(DIR, zip)));
			assertEquals("[a.txt=Hello, b.bin=" + new String(B_BIN, "ISO-8859-1") + "]", entries.toString());
		}
		assertEquals(-1, status(run, 3));
		assertTrue(result(run, 3).contains("FileNotFoundException"));
	}

	@Test(timeout = 20000)
	public void zipInMemoryZipsUnzipsAndIterates() throws Exception {
		WorkflowRun run = run("zipinmemory", "<Archiv><File name=\"a.txt\" comment=\"first\">SGVsbG8=</File><Directory name=\"d\"/><File>Qnll</File></Archiv>");
		assertEquals("[a.txt=Hello, d/=, unnamed1=Bye]", entries(new ByteArrayInputStream(bytes(run, 1))).toString());
		assertTrue(new String(bytes(run, 1), "ISO-8859-1").contains("first")); // the entry comment
		String unzipped = result(run, 2);
		assertTrue(unzipped, unzipped.contains("<File name=\"a.txt\">SGVsbG8=</File>"));
		assertTrue(unzipped, unzipped.contains("<Directory name=\"d/\"/>"));
		assertTrue(unzipped, unzipped.contains("<File name=\"unnamed1\">Qnll</File>"));
		// the loop's last entry, then no entry left
		assertTrue(result(run, 4), result(run, 4).endsWith("<File name=\"unnamed1\">Qnll</File>"));
		assertEquals(0, status(run, 3));
		assertEquals(-1, status(run, 5)); // a zip is no XML
	}

	@Test
	public void zipFolderAdapterZipsAConfiguredOrGivenFolder() throws Exception {
		File folder = new File("src/test/resources/repository/10/files/folder");
		WorkflowRun run = run("zipfolder", "<X4><ZipFolderAdapter><zipfolderpath>" + folder.getAbsolutePath()
				+ "</zipfolderpath></ZipFolderAdapter></X4>");
		List<String> expected = new ArrayList<String>();
		expected.add("folder/a.txt=alpha\n");
		expected.add("folder/sub/b.txt=beta\n");
		// the configured path is relative to the working directory
		List<String> configured = entries(new ByteArrayInputStream(bytes(run, 1)));
		Collections.sort(configured);
		assertEquals(expected, configured);
		List<String> given = entries(new ByteArrayInputStream(bytes(run, 2)));
		Collections.sort(given);
		assertEquals(expected, given);
		assertEquals(-1, status(run, 3)); // no path in the input
	}

	@Test
	public void docAdaptersAndFileExtractorsWriteTheDocuments() throws Exception {
		WorkflowRun run = run("docs", DOCUMENTS.replace("</documents>",
				"<document><filename>c.txt</filename><content>no base64!</content></document></documents>"));
		for (String name : new String[] { "doc", "docnew", "ext", "extnew" }) {
			assertEquals(name, "Hello", new String(Files.readAllBytes(new File(DIR, name + "/a.txt").toPath())));
			assertArrayEquals(name, B_BIN, Files.readAllBytes(new File(DIR, name + "/b.bin").toPath()));
		}
		// the DocAdapters write a content that is no base64 as it is
		assertEquals("no base64!", new String(Files.readAllBytes(new File(DIR, "doc/c.txt").toPath())));
		assertEquals("no base64!", new String(Files.readAllBytes(new File(DIR, "docnew/c.txt").toPath())));
		assertEquals(-1, status(run, 5)); // no directory
		assertTrue(result(run, 5).contains("NullPointerException"));
		assertEquals(-1, status(run, 6)); // a directory that does not exist
		assertTrue(result(run, 6).contains("FileNotFoundException"));
	}

	@Test
	public void rsaAdapterEncryptsAndDecryptsWithTheKeystoreKeys() throws Exception {
		String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
		Process process = new ProcessBuilder(keytool, "-genkeypair", "-storetype", "JCEKS", "-keystore", "target/x4files/rsa.jceks",
				"-storepass", "storepass", "-alias", "x4", "-keypass", "keypass", "-keyalg", "RSA", "-keysize", "1024",
				"-dname", "CN=X4", "-validity", "2").redirectErrorStream(true).start();
		process.getInputStream().skip(Long.MAX_VALUE);
		assertEquals(0, process.waitFor());

		WorkflowRun run = run("rsa", "secret text");
		assertEquals(128, bytes(run, 1).length); // one 1024-bit block
		assertFalse(new String(bytes(run, 1), "ISO-8859-1").contains("secret"));
		assertEquals("secret text", result(run, 2));
		assertEquals(-1, status(run, 3));
		assertEquals("File not found.", result(run, 3));
	}

	@Test
	public void pdfMergerMergesThePdfsInTheirOrder() throws Exception {
		WorkflowRun run = run("pdfmerger", "<Data><input order=\"2\">" + pdf("two") + "</input><input order=\"1\">" + pdf("one")
				+ "</input></Data>");
		String merged = result(run, 1);
		assertTrue(merged, merged.contains("<output mimetype=\"application/pdf\" encoding=\"base64\">"));
		String base64 = merged.substring(merged.indexOf("base64\">") + 8, merged.indexOf("</output>"));
		PdfReader reader = new PdfReader(Base64.getMimeDecoder().decode(base64));
		assertEquals(2, reader.getNumberOfPages());
		assertTrue(new PdfTextExtractor(reader).getTextFromPage(1).contains("one"));
		assertTrue(new PdfTextExtractor(reader).getTextFromPage(2).contains("two"));

		run = run("pdfmerger", "<Data><input order=\"1\">SGVsbG8=</input></Data>");
		assertEquals(-1, status(run, 1)); // no PDF
	}

	@Test
	public void wordDocumentGivesItsTextAndItsSummaryProperties() throws Exception {
		WorkflowRun run = run("word", "no Word document");
		assertTrue(result(run, 2), result(run, 2).contains("Hello from X4"));
		for (int action = 3; action <= 4; action++) {
			String header = result(run, action);
			assertTrue(header, header.contains("<Properties><Title>Quarterly Report</Title><Subject>Integration</Subject><Author>Erika Muster</Author>"));
			// a user property; its name "Project Code" made a valid element name
			assertTrue(header, header.contains("<UserProperties><Project_Code>P-42</Project_Code></UserProperties>"));
		}
		assertEquals(-1, status(run, 5));
		assertTrue(result(run, 5).contains("IOException"));
	}

	@Test
	public void csvReaderAdapterReadsPlainAndExcelCsv() throws Exception {
		WorkflowRun run = run("csv", "name;city\nAnna;\"Bonn; \"\"Rhein\"\"\"\nBen;\"K\\tln\"\n");
		// names from the first row; the plain parser knows backslash escapes
		assertTrue(result(run, 1), result(run, 1).endsWith("<row><name>Ben</name><city>K\tln</city></row></csv>"));
		assertTrue(result(run, 2), result(run, 2).contains("<csv><row><col>name</col><col>city</col></row>"));
		// Excel doubles quotes and has no escapes
		assertTrue(result(run, 3), result(run, 3).contains("<row><name>Anna</name><city>Bonn; \"Rhein\"</city></row><row><name>Ben</name><city>K\\tln</city></row>"));
		assertEquals(-1, status(run, 4));
		assertTrue(result(run, 4).contains("UnsupportedEncodingException"));
		// a field beyond the header's gets the generic name
		run = run("csv", "name;city\nAnna;Bonn;x\n");
		assertTrue(result(run, 1), result(run, 1).endsWith("<row><name>Anna</name><city>Bonn</city><col>x</col></row></csv>"));
	}

	@Test
	public void mainsRunTheirAdapterOnceWithTheirFixedSettings() throws Exception {
		StringWriter log = new StringWriter();
		WriterAppender appender = new WriterAppender(new PatternLayout("%c %m%n"), log);
		Logger.getRootLogger().addAppender(appender);
		try {
			DocAdapter.main(new String[0]);
			ZipAdapter.main(new String[0]);
			de.lanritro.integration.adapter.zipadapter.ZipAdapter.main(new String[0]);
			wordHeaderAdapter.main(new String[0]);
			de.lanritro.integration.adapter.wordheaderadapter.wordHeaderAdapter.main(new String[0]);
		} finally {
			Logger.getRootLogger().removeAppender(appender);
		}
		// the adapters read only the input document, not the "file" the mains name
		assertTrue(log.toString(), log.toString().contains("de.lanritro.integration.adapter.DocAdapter Unexpected error in de.lanritro.integration.adapter.DocAdapter.execute: Missing input document"));
		assertTrue(log.toString(), log.toString().contains("e:/old/bak/zipAdapterOutputX.zip"));
	}

	private static WorkflowRun run(String name, String input) {
		return new WorkflowRun("files/" + name + ".wrf", input);
	}

	/** @return "name=content" of each entry */
	private static List<String> entries(InputStream zip) throws Exception {
		List<String> entries = new ArrayList<String>();
		ZipInputStream in = new ZipInputStream(zip);
		try {
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				ByteArrayOutputStream content = new ByteArrayOutputStream();
				byte[] buffer = new byte[512];
				for (int n; (n = in.read(buffer)) > 0;) {
					content.write(buffer, 0, n);
				}
				entries.add(entry.getName() + "=" + content.toString("ISO-8859-1"));
			}
		} finally {
			in.close();
		}
		return entries;
	}

	private static String pdf(String text) throws Exception {
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		Document document = new Document();
		PdfWriter.getInstance(document, pdf);
		document.open();
		document.add(new Paragraph(text));
		document.close();
		return Base64.getEncoder().encodeToString(pdf.toByteArray());
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				delete(children[i]);
			}
		}
		file.delete();
	}
}
