/*
 * Starts one headless soffice for the class, listening on a socket at PORT, and uses it two ways.
 * doc turns plain text into a Word 97 file through JODConverter. The processes under test then
 * convert such files to PDF through the same port. PDF texts are compared with OfficeRun.texts.
 * The tests cover a document taken from the input, several source files converted beside
 * themselves, and a missing source file that must leave no extra non-daemon thread behind.
 */
package de.lanritro.integration.adapter.word2pdf;

import static de.lanritro.integration.adapter.pdf.OfficeRun.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.artofsolving.jodconverter.DefaultDocumentFormatRegistry;
import com.artofsolving.jodconverter.DocumentFormatRegistry;
import com.artofsolving.jodconverter.openoffice.connection.OpenOfficeConnection;
import com.artofsolving.jodconverter.openoffice.connection.SocketOpenOfficeConnection;
import com.artofsolving.jodconverter.openoffice.converter.OpenOfficeDocumentConverter;

import de.lanritro.integration.adapter.pdf.OfficeRun;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Word2Pdf run by iXadMan in the processes office/wordfrominput.wrf and office/wordfromfile.wrf,
 * with LibreOffice (Debian's soffice, headless) listening on port 28100, the Port of
 * office/word2pdf.xml. The Word documents are made from text by the same soffice.
 */
public class Word2PdfTest {

	/**
	 * The helper doc and the processes under test both connect to soffice on this port.
	 */
	private static final int PORT = 28100;

	/**
	 * Holds the soffice profile, its log, and the files the tests write. JUnit removes it after
	 * the class.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static Process soffice;

	@BeforeClass
	public static void startSoffice() throws Exception {
		// The user installation points into the temporary folder, so this instance runs with a
		// fresh profile. Its output and errors both go to soffice.log.
		soffice = new ProcessBuilder("soffice", "--headless", "--invisible", "--nologo", "--norestore", "--nodefault",
				"-env:UserInstallation=" + folder.newFolder("profile").toURI(),
				"--accept=socket,host=127.0.0.1,port=" + PORT + ";urp;").redirectErrorStream(true)
				.redirectOutput(new File(folder.getRoot(), "soffice.log")).start();
		// Polls up to 120 times, 500 ms apart, for about a minute, until a connection succeeds.
		// Otherwise startup fails with IllegalStateException.
		for (int i = 0; i < 120; i++) {
			try {
				new Socket("127.0.0.1", PORT).close();
				return;
			} catch (Exception e) {
				Thread.sleep(500);
			}
		}
		throw new IllegalStateException("soffice does not listen on port " + PORT);
	}

	@AfterClass
	public static void stopSoffice() throws Exception {
		if (soffice != null) {
			// Child processes are destroyed as well, and the test waits for the main process to
			// exit before the class ends.
			soffice.descendants().forEach(ProcessHandle::destroy);
			soffice.destroy();
			soffice.waitFor();
		}
	}

	/** @return a Word 97 document of the text */
	private static byte[] doc(String text) throws Exception {
		// Opens its own connection per call and disconnects it in finally even when the conversion
		// fails.
		OpenOfficeConnection connection = new SocketOpenOfficeConnection(PORT);
		connection.connect();
		try {
			DocumentFormatRegistry formats = new DefaultDocumentFormatRegistry();
			ByteArrayOutputStream doc = new ByteArrayOutputStream();
			// The formats are looked up by file extension: txt for the UTF-8 input, doc for the
			// output.
			new OpenOfficeDocumentConverter(connection).convert(new ByteArrayInputStream(text.getBytes("UTF-8")),
					formats.getFormatByFileExtension("txt"), doc, formats.getFormatByFileExtension("doc"));
			return doc.toByteArray();
		} finally {
			connection.disconnect();
		}
	}

	@Test
	public void theInputDocumentBecomesAPdf() throws Exception {
		OfficeRun run = new OfficeRun("wordfrominput.wrf", doc("Dear Ada"), "application/msword");
		assertEquals(1, run.status(1));
		assertArrayEquals(new String[] { "Dear Ada" }, texts(run.bytes(1)));
	}

	@Test
	public void eachSourceFileGetsAPdfBesideIt() throws Exception {
		// ".docs" in the folder name: only the extension .doc is replaced
		File folder = Word2PdfTest.folder.newFolder("letters.docs");
		// The local folder hides the class field. The source files are written into it as absolute
		// paths, which go into the Sourcefile elements.
		File letter = OfficeRun.write(new File(folder, "letter.doc"), doc("Dear Grace"));
		File note = OfficeRun.write(new File(folder, "note.doc"), doc("Note"));
		OfficeRun run = new OfficeRun("wordfromfile.wrf", "<Files><Sourcefile>" + letter + "</Sourcefile><Sourcefile>" + note
				+ "</Sourcefile></Files>");
		assertEquals(1, run.status(1));
		Document files = DocumentHelper.parseText(run.result(1));
		// Each PDF lies beside its source, and the Destinationfile elements follow the order of
		// the Sourcefile elements.
		assertEquals(new File(folder, "letter.pdf").getPath(), files.valueOf("/File/Destinationfile[1]"));
		assertEquals(new File(folder, "note.pdf").getPath(), files.valueOf("/File/Destinationfile[2]"));
		assertArrayEquals(new String[] { "Dear Grace" }, texts(Files.readAllBytes(new File(folder, "letter.pdf").toPath())));
	}

	@Test
	public void aMissingSourceFileGivesTheErrorAndClosesTheConnection() throws Exception {
		// Threads alive before the run. Only threads that appear later are counted as left open.
		Set before = new HashSet(Thread.getAllStackTraces().keySet());
		OfficeRun missing = new OfficeRun("wordfromfile.wrf", "<Files><Sourcefile>" + new File(folder.getRoot(), "gone.doc")
				+ "</Sourcefile></Files>");
		assertEquals(-1, missing.status(1));
		// A source file that does not exist ends the action with -1, and the result begins with
		// the exception's class.
		assertTrue(missing.result(1).startsWith("java.io.FileNotFoundException"));
		// the threads of an open connection would keep the standalone start's JVM alive
		List open = new ArrayList();
		// Checks at least once, then retries every 100 ms while new non-daemon threads remain, up
		// to 50 times, so threads get about five seconds to end.
		for (int i = 0; i < 50 && (i == 0 || !open.isEmpty()); i++) {
			Thread.sleep(100);
			open.clear();
			for (Iterator it = Thread.getAllStackTraces().keySet().iterator(); it.hasNext();) {
				Thread thread = (Thread) it.next();
				// Daemon threads are ignored because they do not keep a JVM alive.
				if (!thread.isDaemon() && !before.contains(thread))
					open.add(thread.getName());
			}
		}
		assertTrue("open: " + open, open.isEmpty());
	}
}
