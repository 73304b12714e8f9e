package de.lanritro.integration.adapter;

import static de.lanritro.integration.adapter.TransferRun.read;
import static de.lanritro.integration.adapter.TransferRun.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * iXroute's Filesystem service in a workflow: the commands and their rules.
 */
public class XrouteFilesystemTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void filesAreSentListedReceivedAndDeleted() throws Exception {
		File path = folder.newFolder("path"), local = folder.newFolder("local"), inbox = folder.newFolder("inbox");
		write(new File(local, "l1.txt"), "one");
		write(new File(local, "l2.txt"), "two");
		write(new File(local, "x.xml"), "<x/>");
		TransferRun run = new TransferRun("filesystem.wrf", "Grüß", "*", "path", path.getPath(), "4", "dir", local.getPath(),
				"7", "dir", inbox.getPath());
		for (int action = 1; action <= 9; action++)
			assertEquals("action " + action, 1, run.status(action));
		// send wrote the UTF-8 input, append added it in ISO-8859-1; receive read the file and deleted it
		byte[] sent = "Grüß".getBytes("UTF-8"), appended = "Grüß".getBytes("ISO-8859-1");
		byte[] both = new byte[sent.length + appended.length];
		System.arraycopy(sent, 0, both, 0, sent.length);
		System.arraycopy(appended, 0, both, sent.length, appended.length);
		assertArrayEquals(both, Files.readAllBytes(new File("target/result." + run.pid + ".6").toPath()));
		String list = run.result(5);
		assertTrue(list, list.matches("(?s).*<directory lastModifiedAsString=\"[^\"]+\" lastModifiedAsLong=\"\\d+\" size=\"\\d+\" hidden=\"false\">box</directory>.*"));
		assertTrue(list, list.contains("size=\"10\" hidden=\"false\">a.txt</file>"));
		assertTrue(list, list.contains(">l1.txt</file>") && list.contains(">l2.txt</file>") && !list.contains("x.xml"));
		// the directory was copied, not moved; one of the two files was moved to the inbox
		assertEquals("one", read(new File(local, "l1.txt")));
		assertEquals("one", read(new File(inbox, "l1.txt")));
		assertEquals(0, path.list().length);
	}

	@Test
	public void failedCopyInASubdirectoryFailsTheSend() throws Exception {
		File path = folder.newFolder("path"), local = folder.newFolder("local");
		write(new File(local, "sub.txt/a.txt"), "a");
		// the target's name is taken by a directory with content, so a.txt cannot be copied
		write(new File(path, "sub.txt/a.txt/b.txt"), "b");
		TransferRun run = new TransferRun("filesystem.wrf", "x", "*", "path", path.getPath(), "4", "dir", local.getPath());
		assertEquals(-1, run.status(4));
	}

	@Test
	public void unknownActionIsRefused() throws Exception {
		TransferRun run = new TransferRun("fsrules.wrf", null, "*", "path", folder.getRoot().getPath());
		assertEquals(-1, run.status(1));
		assertEquals("Unsupported operation.", run.result(1));
		assertTrue(run.log, run.log.contains("ERROR Action Copy: unsupported operation copy"));
	}

	@Test
	public void nothingToDoGivesStatusZero() throws Exception {
		File path = folder.newFolder("path");
		new File(path, "box").mkdir();
		TransferRun run = new TransferRun("fsrules.wrf", null, "*", "path", path.getPath());
		assertEquals(0, run.status(2)); // list *.xml
		assertTrue(run.result(2).endsWith("<list/>"));
		assertEquals(0, run.status(3)); // receive *.xml
		assertEquals(0, run.status(4)); // delete *.xml
		assertEquals(0, run.status(5)); // mkdir box: there already
	}

	@Test
	public void directoryWithContentIsRemovedOnlyWhenDeleteIsSet() throws Exception {
		File path = folder.newFolder("path");
		write(new File(path, "box/sub/a.txt"), "a");
		TransferRun run = new TransferRun("fsrules.wrf", null, "*", "path", path.getPath());
		assertEquals(-1, run.status(6)); // deldir box
		assertEquals(1, run.status(7)); // deldir box, delete true
		assertFalse(new File(path, "box").exists());
	}
}
