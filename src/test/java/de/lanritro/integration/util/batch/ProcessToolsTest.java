/*
 * Runs the batch tools through their main methods on fresh copies under target/val, so the tools
 * may rewrite files without touching src/test/resources. clean and copy rebuild the working
 * folders, processes puts the valid and the invalid sample process into one. Output is captured
 * with a log4j appender or by swapping System.out, and the files the tools write (logs, rewritten
 * processes, backups, the ClassAnalyzer XML) are read back with dom4j XPath. BatchProcessor is
 * loaded by reflection, and the tests that need it are skipped while that class is not on the
 * classpath.
 */
package de.lanritro.integration.util.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.lanritro.integration.util.batch.operations.RestoreBackup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.Iterator;
import java.util.stream.Stream;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.dom4j.Document;
import org.dom4j.io.SAXReader;
import org.junit.Assume;
import org.junit.Test;

/**
 * ProcessValidator, BatchProcessor with its actions, RestoreBackup and ClassAnalyzer, each from
 * its start, on copies under target/ of the processes in src/test/resources.
 */
public class ProcessToolsTest {

	/**
	 * The three errors of val_invalid.wrf joined by semicolons, as the validator logs them after
	 * [Error]; the saved result holds the same three as error elements.
	 */
	private static final String ERRORS = "Action iXcontext (Put): the value of parameter action is not allowed;"
			+ "Action iXcontext (Put): parameter key is required;"
			+ "Action iXcounter (Count): value one of parameter count is not of type integer";

	/** @return the emptied folder target/val/dir */
	private static Path clean(String dir) throws Exception {
		// Paths.get with two parts gives target/val/dir.
		Path to = Paths.get("target/val", dir);
		if (Files.exists(to)) {
			Stream<Path> old = Files.walk(to);
			// Reverse order puts children before their parents, as Files.delete refuses a folder
			// that still has entries; collecting into an array first means nothing is deleted
			// while the walk is open.
			Object[] paths = old.sorted(Comparator.reverseOrder()).toArray();
			// Closing the walk releases the directory handles it holds.
			old.close();
			for (int i = 0; i < paths.length; i++)
				Files.delete((Path) paths[i]);
		}
		// Also creates target/val on a first run, and returns the path it was given.
		return Files.createDirectories(to);
	}

	/** @return a fresh copy of the folder src under target/val/dir */
	private static File copy(String src, String dir) throws Exception {
		Path from = Paths.get(src);
		Path to = clean(dir);
		Stream<Path> files = Files.walk(from);
		for (Iterator it = files.iterator(); it.hasNext();) {
			Path p = (Path) it.next();
			// The walk starts with from itself, whose relative path is empty, so q is then the
			// folder clean made; parents come before children, so each file's folder exists when
			// it is copied.
			Path q = to.resolve(from.relativize(p).toString());
			if (Files.isDirectory(p))
				Files.createDirectories(q);
			else
				Files.copy(p, q);
		}
		files.close();
		return to.toFile();
	}

	/** @return target/val/dir holding copies of the test repository's val_valid.wrf and val_invalid.wrf */
	private static File processes(String dir) throws Exception {
		File to = clean(dir).toFile();
		// Files.copy without REPLACE_EXISTING fails on an existing target, which is why clean
		// empties the folder first.
		Files.copy(Paths.get("src/test/resources/repository/10/val_valid.wrf"), new File(to, "val_valid.wrf").toPath());
		Files.copy(Paths.get("src/test/resources/repository/10/val_invalid.wrf"), new File(to, "val_invalid.wrf").toPath());
		return to;
	}

	private static String read(File file) throws Exception {
		// Decoded as UTF-8 so that files can be compared as strings.
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Test
	public void processValidatorLogsTheResultsOrSavesThemIntoTheFiles() throws Exception {
		Logger logger = Logger.getLogger(ProcessValidator.class);
		StringWriter log = new StringWriter();
		// The layout %m%n writes only the message and a line break, so the assertions can match a
		// [FAIL] line directly followed by its [Error] line.
		WriterAppender appender = new WriterAppender(new PatternLayout("%m%n"), log);
		logger.addAppender(appender);
		// DEBUG lets messages of every level from DEBUG up reach the appender.
		logger.setLevel(Level.DEBUG);
		// Both streams are put back in the finally block, with the appender removed, so whatever
		// main leaves set does not reach later tests.
		PrintStream out = System.out;
		PrintStream err = System.err;
		File plain = processes("pv-plain");
		// a file that is not a process: its stack trace goes into the log file, the others are checked
		Files.write(new File(plain, "note.wrf").toPath(), "not a process".getBytes());
		File save = processes("pv-save");
		// Read before the run; the copy in pv-plain comes from the same source, so this text is
		// also what the unsaved copy must still hold afterwards.
		String original = read(new File(save, "val_invalid.wrf"));
		try {
			ProcessValidator.main(new String[] { "target/val/pv-plain.log", plain.getPath() });
			// With -saveValidationResult the results are written into the process files
			// themselves; the next argument is still the log file.
			ProcessValidator.main(new String[] { "-saveValidationResult", "target/val/pv-save.log", save.getPath() });
		} finally {
			System.setOut(out);
			System.setErr(err);
			logger.removeAppender(appender);
		}
		String text = log.toString();
		assertTrue(text, text.contains("[OK] process " + new File(plain, "val_valid.wrf") + " is valid."));
		assertTrue(text, text.contains("[FAIL] process " + new File(plain, "val_invalid.wrf") + " is not valid.\n[Error] " + ERRORS + "\n"));
		// The stack trace of note.wrf goes to the log file named first, not to the appender.
		assertTrue(read(new File("target/val/pv-plain.log")).contains("DocumentException"));
		assertTrue(text, text.contains("[FAIL] process " + new File(save, "val_invalid.wrf") + " is not valid.\n[Error] " + ERRORS + "\n"));

		// Without the flag the process files keep their text.
		assertEquals(original, read(new File(plain, "val_invalid.wrf")));
		SAXReader reader = new SAXReader();
		Document valid = reader.read(new File(save, "val_valid.wrf"));
		assertEquals("true", valid.valueOf("/Workflow/validation/@valid"));
		Document invalid = reader.read(new File(save, "val_invalid.wrf"));
		assertEquals("false", invalid.valueOf("/Workflow/validation/@valid"));
		// The error of action 2 keeps the value one that the integer check of iXcounter rejected.
		assertEquals("one", invalid.valueOf("/Workflow/validation/error[@actionID='2']/@parameterValue"));
		assertEquals(3, invalid.selectNodes("/Workflow/validation/error").size());
	}

	/** Runs BatchProcessor.main, which waits in the pom's excludes for adapter/util/descriptor. */
	private static String batch(String[] args) throws Exception {
		Class processor = null;
		try {
			// Loading by name lets this class compile without BatchProcessor; Assume then makes
			// JUnit skip the test instead of failing it.
			processor = Class.forName("de.lanritro.integration.util.batch.BatchProcessor");
		} catch (ClassNotFoundException e) {
			Assume.assumeNoException("BatchProcessor is not built yet", e);
		}
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflush makes sure the buffer holds all printed text when it is read.
		System.setOut(new PrintStream(buffer, true));
		try {
			// The arguments are wrapped in an Object array so the String array reaches main as its
			// one parameter; whatever main throws arrives wrapped in InvocationTargetException.
			processor.getMethod("main", new Class[] { String[].class }).invoke(null, new Object[] { args });
		} finally {
			System.setOut(out);
		}
		return buffer.toString();
	}

	@Test
	public void batchProcessorActionsReportTheirFindings() throws Exception {
		File dir = copy("src/test/resources/validation/batch", "batch");
		String process = new File(dir, "valproj/batch.wrf").getPath();
		// Each pair holds an action and a text its run must print for the single sample process;
		// where the process path is printed it precedes the count.
		String[][] findings = {
				{ "checkConditions", process + "\nCound of bad processes:1\n" },
				{ "checkSameConditions", "There were 1 processes with same condition.\n\n\t" + process + "\n" },
				{ "checkCCBWriter", "\tCopyBook Reader 'CCB' Descriptor with no identifier\n" },
				{ "checkConfFiles", "\tAction 'Missing': FileNotFound valproj/missing.xml\n" },
				{ "checkTransferAction", "\tTransfer 'Transfer' Parameter action is empty\n" },
				{ "checkMergeInputs", process + "\nThere were 1 processes with possible Merge problem.\n" },
				{ "checkXMLAction", "\t XML action 'Xml' has no action set.\n" },
				{ "checkLog4j", "\tLog4j Adapter(actionId=4) priority is other than 1\n" },
				{ "checkConditions2", "\tThere is no condition defined between Old and Context\n" } };
		for (int i = 0; i < findings.length; i++) {
			String out = batch(new String[] { dir.getPath(), ".wrf", findings[i][0] });
			// Each run starts with the folder, the suffix given as .wrf shown as *.wrf, and the
			// number of files found, here 1.
			assertTrue(findings[i][0] + ": " + out, out.startsWith("path: " + dir.getPath() + "\nfilter: *.wrf\nChecking 1 files....\n"));
			assertTrue(findings[i][0] + ": " + out, out.contains(findings[i][1]));
		}
		// a merge input whose adapter configuration file is missing is not read
		File merge = clean("merge/valproj").toFile();
		// An iXadMan action whose adapter file does not exist, with a transition into an iXmerge
		// action.
		Files.write(new File(merge, "merge.wrf").toPath(), ("<Workflow><Actions><Action id=\"1\"><Module>iXadMan</Module><Label>Missing</Label><Parameters>"
				+ "<Parameter><name>adapter</name><value>valproj/missing.xml</value></Parameter></Parameters></Action><Action id=\"2\"><Module>iXmerge</Module>"
				+ "<Label>Merge</Label></Action></Actions><Transitions><Transition id=\"1\"><From action=\"1\"/><To action=\"2\"/></Transition></Transitions></Workflow>").getBytes("UTF-8"));
		String out = batch(new String[] { merge.getParent(), ".wrf", "checkMergeInputs" });
		// The count is 0 because the input whose adapter file is missing is not read.
		assertTrue(out, out.contains("There were 0 processes with possible Merge problem.\n"));
		try {
			batch(new String[] { dir.getPath(), ".wrf", "checkNothing" });
			fail();
		} catch (InvocationTargetException e) {
			// An unknown action makes main throw with this message, which reflection wraps.
			assertEquals("Action checkNothing not supported!", e.getCause().getMessage());
		}
	}

	@Test
	public void checkProcessLabelsRewritesTheFileAfterABackupAndRestoreBackupPutsItBack() throws Exception {
		File dir = copy("src/test/resources/validation/batch", "labels");
		File process = new File(dir, "valproj/batch.wrf");
		String original = read(process);
		// With no action argument the run checks the labels, as the printed count and the
		// rewritten file show; batch.wrf serves as the file filter.
		String out = batch(new String[] { dir.getPath(), "batch.wrf" });
		assertTrue(out, out.contains(process.getPath() + "\nCount of bad processes: 1\n"));
		Document fixed = new SAXReader().read(process);
		assertEquals("New", fixed.valueOf("/Workflow/Actions/Action[@id='1']/Label"));
		// The action's Label element and the SVG text Label1 both become New.
		assertEquals("New", fixed.valueOf("//text[@id='Label1']"));
		File backup = new File(process.getPath() + ".bak");
		// The backup keeps the bytes the file had before the rewrite.
		assertEquals(original, read(backup));

		// RestoreBackup puts the backup's text back into the process and deletes the backup.
		new RestoreBackup().apply(backup);
		assertEquals(original, read(process));
		assertFalse(backup.exists());

		// a file that is not a process keeps its bytes, also after a process whose label has no second SVG label
		File other = clean("labels-note").toFile();
		Files.write(new File(other, "a.wrf").toPath(), ("<Workflow><Actions><Action id=\"1\" SVGid=\"Action_1\"><Label>Old</Label></Action></Actions>"
				+ "<Graphics><svg><text id=\"Label1\">Shown</text></svg></Graphics></Workflow>").getBytes("UTF-8"));
		File note = new File(other, "note.wrf");
		Files.write(note.toPath(), "not a process".getBytes("UTF-8"));
		try {
			batch(new String[] { other.getPath(), ".wrf" });
		} catch (InvocationTargetException e) {
			// the run stops at note.wrf
		}
		// The file that is not a process still has its bytes after the run stopped on it.
		assertEquals("not a process", read(note));
	}

	@Test
	public void classAnalyzerWritesConstructorsAndMethods() throws Exception {
		File xml = new File("target/val/classanalyzer.xml");
		// Deleting the old output keeps a stale file from passing the assertions; mkdirs covers a
		// first run without target/val.
		xml.delete();
		xml.getParentFile().mkdirs();
		ClassAnalyzer.main(new String[] { "de.lanritro.integration.util.validator.Parameter", xml.getPath() });
		Document doc = new SAXReader().read(xml);
		assertEquals("de.lanritro.integration.util.validator.Parameter", doc.valueOf("/class/@name"));
		// concat joins the types of the first two constructor parameters, showing a constructor
		// taking two Strings.
		assertEquals("java.lang.String java.lang.String",
				doc.valueOf("concat(/class/constructors/constructor/parameters/parameter[1], ' ', /class/constructors/constructor/parameters/parameter[2])"));
		assertEquals("java.lang.String", doc.valueOf("/class/methods/method[@name='getKey']/@return"));
		// getKey has no parameter elements, as it takes no arguments.
		assertEquals(0, doc.selectNodes("/class/methods/method[@name='getKey']/parameters/parameter").size());
	}
}
