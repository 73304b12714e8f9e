/*
 * Runs processes from the hosts folder of the repository through WorkflowRun and checks the status
 * and result files each action leaves. A status of "1" means success and "-1" means failure, with
 * the exception's class name in the result. A GDV check that finds errors gives "0" instead. Most
 * tests parse the result XML with dom4j and check single values by XPath. The mapping test also
 * calls PTVMapping.main directly and captures its log through a log4j appender. The command test
 * starts X4Server first and points x4.webContainerURL at it, so one action can go through the
 * servlet.
 */
package de.lanritro.integration.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.lanritro.integration.engine.WorkflowRun;
import de.lanritro.integration.server.X4Server;
import de.lanritro.integration.util.config.X4ConfigFactory;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.junit.Test;

/**
 * The top-level adapters for hosts that can't run here, each in a process of
 * src/test/resources/repository/10/hosts, against its stand-in in stubs/.
 */
public class HostAdaptersTest {

	/**
	 * Relative to the working directory, so the tests must run from the project root; read()
	 * resolves input file names against it.
	 */
	private static final String HOSTS = "src/test/resources/repository/10/hosts/";

	/**
	 * The name is resolved to hosts/<name>.wrf in the repository; input may be null, as the
	 * command test passes.
	 */
	private static WorkflowRun run(String name, String input) {
		return new WorkflowRun("hosts/" + name + ".wrf", input);
	}

	private static String read(String file) throws Exception {
		return new String(Files.readAllBytes(Paths.get(HOSTS + file)), "UTF-8");
	}

	@Test
	public void ptvLocationFindsTheAddressesOfTheDataAndFailsOnAMissingElement() throws Exception {
		// Country and ZipCode inside Address are empty, and a second Country sits directly under
		// request; the second run strips that top-level Country and the adapter then fails with a
		// NullPointerException.
		String request = "<request><Address><Country></Country><ZipCode></ZipCode><City>bonn</City><CityDistrict/>"
				+ "<Street>Markt</Street><HouseNumber>1</HouseNumber></Address><LocateProperties><MaxResults>5</MaxResults></LocateProperties>"
				+ "<CallerContext><CallerContextProperty><Key>CoordFormat</Key><Value>OG_GEODECIMAL</Value></CallerContextProperty></CallerContext>"
				+ "<Country>D</Country></request>";
		WorkflowRun run = run("ptvlocation", request);
		// actionFile("status", 1) gives the status of action 1 as text, so it is compared with the
		// string "1".
		assertEquals("1", run.actionFile("status", 1));
		Document result = DocumentHelper.parseText(run.actionFile("result", 1));
		assertEquals(2, result.selectNodes("/result/Address").size());
		assertEquals("53111", result.valueOf("/result/Address[1]/ZipCode"));
		assertEquals("Gronau", result.valueOf("/result/Address[2]/CityDistrict"));
		assertEquals("791500", result.valueOf("/result/Address[2]/Coordinate/X"));
		assertEquals("OG_GEODECIMAL", result.valueOf("/result/Address[1]/Coordinate/CoordinateType"));

		WorkflowRun missing = run("ptvlocation", request.replace("<Country>D</Country></request>", "</request>"));
		assertEquals("-1", missing.actionFile("status", 1));
		// The result is also the assertion message, so a failure shows what the adapter wrote.
		assertTrue(missing.actionFile("result", 1), missing.actionFile("result", 1).contains("NullPointerException"));
	}

	@Test
	public void ptvMappingDrawsTheMapOfTheBoxAndMainRunsTheSample() throws Exception {
		WorkflowRun run = run("ptvmapping", read("ptvmapping-input.xml"));
		assertEquals("1", run.actionFile("status", 1));
		Document result = DocumentHelper.parseText(run.actionFile("result", 1));
		assertEquals("900", result.valueOf("/result/BBox/LeftUpper/X"));
		assertEquals("2050", result.valueOf("/result/BBox/LeftUpper/Y"));
		assertEquals("1100", result.valueOf("/result/BBox/RightLower/X"));
		assertEquals("1950", result.valueOf("/result/BBox/RightLower/Y"));
		assertEquals("Flashmap", result.valueOf("/result/MapName"));
		// Image carries the rendered picture as base64; it is decoded and read by ImageIO so its
		// size and one pixel can be checked.
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.decodeBase64(result.valueOf("/result/Image").getBytes())));
		// Worked position for the red pixel: the box spans X 900..1100 (200 units) and Y 2050 down
		// to 1950 (100 units). X 1050 is 150/200 = 0.75 of the 101-pixel width, giving column 75,
		// and Y 2025 is 25/100 down, giving row 12.
		assertEquals(101, image.getWidth());
		assertEquals(51, image.getHeight());
		// the POI (1050, 2025) lies at three quarters of the width and a quarter of the height
		assertEquals(0xffff0000, image.getRGB(75, 12));

		// Only the FileFormat is changed to TIFF, and that alone makes the process fail with an
		// IllegalArgumentException.
		WorkflowRun bad = run("ptvmapping", read("ptvmapping-input.xml").replace("<FileFormat>PNG", "<FileFormat>TIFF"));
		assertEquals("-1", bad.actionFile("status", 1));
		assertTrue(bad.actionFile("result", 1).contains("IllegalArgumentException"));

		// The system property is set to the file URI of the same sample before main runs.
		System.setProperty("ptv.mapping.input", new File(HOSTS + "ptvmapping-input.xml").toURI().toString());
		StringWriter log = new StringWriter();
		Logger logger = Logger.getLogger(PTVMapping.class);
		// The %m%n layout gives bare message lines, and DEBUG lets debug output through; the
		// appender is removed in finally so later tests do not write into this StringWriter.
		WriterAppender appender = new WriterAppender(new PatternLayout("%m%n"), log);
		logger.addAppender(appender);
		logger.setLevel(Level.DEBUG);
		try {
			PTVMapping.main(new String[0]);
		} finally {
			logger.removeAppender(appender);
		}
		// main logs the same bounding box that the process run returned above.
		assertTrue(log.toString(), log.toString().contains("<RightLower><X>1100</X><Y>1950</Y></RightLower>"));
	}

	@Test
	public void pcmlProgramsEchoTheirInputsAndAMissingProgramGivesItsMessage() throws Exception {
		WorkflowRun run = run("pcml", read("pcml-input.xml"));
		assertEquals("1", run.actionFile("status", 1));
		Document result = DocumentHelper.parseText(run.actionFile("result", 1));
		// The predicate *[1][name()='TOTAL'] also checks that TOTAL is the first child of ECHO,
		// not just present.
		assertEquals("12.50", result.valueOf("/pcml/ECHO/*[1][name()='TOTAL']"));
		assertEquals("7", result.valueOf("/pcml/ECHO/FLAG"));
		assertEquals("Bonn", result.valueOf("/pcml/ECHO/CITY"));
		assertEquals("a", result.valueOf("/pcml/ECHO/ROWS[1]/V"));
		assertEquals("b", result.valueOf("/pcml/ECHO/ROWS[2]/V"));
		// Calling a program that does not exist yields a msg element with msgId CPF9811 in the
		// result, while the status above stays "1".
		assertEquals("Program /QSYS.LIB/X4LIB.LIB/NONE.FILE not found.", result.valueOf("/pcml/msg[@msgId='CPF9811']"));
		// After the run, the first class path entry must hold no file ending in .pcml, so any PCML
		// the adapter writes there is gone afterwards.
		assertEquals(0, new File(System.getProperty("java.class.path").split(File.pathSeparator)[0]).list(
				(dir, name) -> name.endsWith(".pcml")).length);
	}

	@Test
	public void gdvCheckPassesGoodDataAndListsTheErrorsOfBadDataWithStatus0() throws Exception {
		// Three records of exactly 20 characters, for example "0001VORSATZ XXXXXXXX" = 4 + 7 + 1 +
		// 8, joined by CRLF; valid data comes back unchanged with status 1.
		String good = "0001VORSATZ XXXXXXXX\r\n0200010000123       \r\n9999NACHSATZ        ";
		WorkflowRun run = run("gdvplausi", good);
		assertEquals("1", run.actionFile("status", 1));
		assertEquals(good, run.actionFile("result", 1));

		// Lines end in LF only, yet the error list uses CRLF and numbers records from 1. Record 2
		// has Sparte '099' and a non-numeric Beitrag, record 3 has an unknown type, and record 4
		// "9999" is 4 characters instead of 20.
		WorkflowRun bad = run("gdvplausi", "0001VORSATZ XXXXXXXX\n0200099 1x3         \n0300X               \n9999");
		assertEquals("0", bad.actionFile("status", 1));
		assertEquals("Satz 2 (0200): Feld Sparte Wert '099' nicht zulaessig\r\n"
				+ "Satz 2 (0200): Feld Beitrag nicht numerisch: ' 1x3  '\r\n" + "Satz 3: Satzart 0300 unbekannt\r\n"
				+ "Satz 4: Satzlaenge 4 statt 20\r\n", bad.actionFile("result", 1));
	}

	/**
	 * The timeout stops the run if reading a process's output hangs.
	 */
	@Test(timeout = 60000)
	public void commandRunsThroughTheShellWithoutOptionAndThroughTheServlet() throws Exception {
		X4Server.start();
		// The container URL is the part of X4Server.url before its first "/X4/".
		X4ConfigFactory.get().setValue("x4.webContainerURL", X4Server.url.substring(0, X4Server.url.indexOf("/X4/")));
		WorkflowRun run = run("cmd", null);

		Document shell = DocumentHelper.parseText(run.actionFile("result", 1));
		assertEquals("1", run.actionFile("status", 1));
		// The action status is "1" even though the command exited with 3: /Data/Status holds the
		// exit code, Result holds stdout and Error holds stderr, trimmed of line ends.
		assertEquals("3", shell.valueOf("/Data/Status"));
		assertEquals("out", shell.valueOf("/Data/Result").trim());
		assertEquals("err", shell.valueOf("/Data/Error").trim());

		Document pwd = DocumentHelper.parseText(run.actionFile("result", 2));
		assertEquals("0", pwd.valueOf("/Data/Status"));
		// The second action prints the working directory, and with nothing on stderr no Error
		// element is written at all.
		assertEquals(new File("").getAbsolutePath(), pwd.valueOf("/Data/Result").trim());
		assertNull(pwd.selectSingleNode("/Data/Error"));

		assertEquals("1", run.actionFile("status", 3));
		// The third action goes through the servlet of the server started above.
		Document servlet = DocumentHelper.parseText(run.actionFile("result", 3));
		assertEquals("0", servlet.valueOf("/Data/Status"));
		assertEquals("servlet", servlet.valueOf("/Data/Result").trim());

		// much output on stderr does not block reading stdout
		Document noisy = DocumentHelper.parseText(run.actionFile("result", 4));
		assertEquals("done", noisy.valueOf("/Data/Result").trim());
		// All 200000 characters written to stderr are kept in Error.
		assertEquals(200000, noisy.valueOf("/Data/Error").length());
	}
}
