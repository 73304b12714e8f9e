package de.lanritro.integration.adapter.fileconverter.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.lanritro.integration.adapter.conversionadapter.ConversionAdaptersTest;
import de.lanritro.integration.adapter.pdf.OfficeRun;
import de.lanritro.integration.server.X4Server;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The fileconverter client's mains, each run through main: Main in a JVM of its own (as from the
 * command line) against the conversion servlet of the web app (X4Server), PropertyDump here.
 */
public class MainTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void mainConvertsTheBinaryPartsOfTheFileByTheServletOfTheSetting() throws Exception {
		X4Server.start();
		String webContainer = X4Server.url.substring(0, X4Server.url.length() - "/X4/".length());
		File input = OfficeRun.write(folder.newFile("input.xml"),
				ConversionAdaptersTest.order(OfficeRun.image(30, 20, Color.ORANGE), "image/jpeg", folder.getRoot()).asXML().getBytes("UTF-8"));
		File output = new File(folder.getRoot(), "output.xml");
		Process main = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), "-Dx4.config.file=src/test/resources/X4config-test.xml",
				"-Dx4.url=" + webContainer, Main.class.getName(), input.toURI().toString(), output.getPath(),
				folder.newFolder("temp").getPath()).redirectErrorStream(true).redirectOutput(new File(folder.getRoot(), "main.log")).start();
		assertEquals(new String(Files.readAllBytes(new File(folder.getRoot(), "main.log").toPath()), "UTF-8"), 0, main.waitFor());
		ConversionAdaptersTest.assertConverted(new String(Files.readAllBytes(output.toPath()), "UTF-8"));
	}

	@Test
	public void propertyDumpPrintsTheSystemProperties() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			PropertyDump.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("java.version=" + System.getProperty("java.version")));
	}
}
