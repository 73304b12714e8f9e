package de.lanritro.integration.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.lanritro.integration.engine.tapping.ModuleTapWriterImpl;
import de.lanritro.integration.engine.tapping.UserTapWriterImpl;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

/**
 * The test programs of the engine: the tap writers' main and EngineTest.
 */
public class EngineProgramsTest {

	@Test
	public void tapWritersWriteTheirSampleTapFile() throws Exception {
		// x4.engine.tapTempDir of the test configuration
		File tap = new File("target/x4tap/1/test.wrf/tap.tap");
		tap.delete();
		UserTapWriterImpl.main(new String[0]);
		assertEquals("Toto je test tapovania", new String(Files.readAllBytes(tap.toPath())));
		tap.delete();
		ModuleTapWriterImpl.main(new String[0]);
		assertEquals("Toto je test tapovania", new String(Files.readAllBytes(tap.toPath())));
	}

	@Test
	public void engineTestRunsOuterProcessThroughTheFactory() {
		Logger logger = Logger.getLogger(EngineTest.class);
		StringWriter log = new StringWriter();
		WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
		logger.addAppender(appender);
		logger.setLevel(Level.DEBUG);
		try {
			EngineTest.main(new String[0]);
		} finally {
			logger.removeAppender(appender);
		}
		assertTrue(log.toString(), log.toString().contains("Status:true"));
	}
}
