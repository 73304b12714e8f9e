/*
 * Runs the standalone Main in this JVM with pass.wrf and compares the output file with the input.
 * Each test deletes its output file first, so a result left by an earlier run cannot pass.
 */
package de.lanritro.integration.starter.standalone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class MainTest {

	@Test
	public void inputGoesThroughTheProcessIntoTheOutputFile() throws Exception {
		File out = new File("target/main-result.txt");
		out.delete();
		Main.main(new String[] { "--user", "10", "--wrf", "pass.wrf", "--input", "Hello X4", "--output", out.getPath() });
		assertEquals("Hello X4", new String(Files.readAllBytes(out.toPath())));
	}

	@Test
	public void nonNumericIdIsOnlyPrinted() {
		File out = new File("target/main-noid.txt");
		out.delete();
		// A non-numeric --id stops the run before any output file is written.
		Main.main(new String[] { "--user", "10", "--wrf", "pass.wrf", "--id", "one", "--input", "x", "--output", out.getPath() });
		assertFalse(out.exists());
	}
}
