package de.lanritro.integration.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

/**
 * Tapping, the module interceptors and the log appenders, as X4config-test.xml and log4j.xml
 * switch them on.
 */
public class MonitoringTest {

	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
	}

	@Test
	public void tapWritesTheActionResult() throws Exception {
		new WorkflowRun("pass.wrf", "tapped " + System.nanoTime());
		assertTrue(read("target/x4tap/10/pass.wrf/pass.tap").contains("tapped "));
	}

	@Test
	public void configuredModuleInterceptorsRun() throws Exception {
		final List messages = new ArrayList();
		AppenderSkeleton recorder = new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				messages.add(event.getRenderedMessage());
			}
			public void close() {
			}
			public boolean requiresLayout() {
				return false;
			}
		};
		Logger logger = Logger.getLogger("de.lanritro.integration.engine.interceptor.impl.EncodingControlInterceptor");
		logger.addAppender(recorder);
		try {
			WorkflowRun run = new WorkflowRun("pass.wrf", "abc");
			assertEquals("abc", run.actionFile("result", 1));
			assertEquals("1", run.actionFile("status", 1));
			assertTrue(messages.contains("Returned document encoding: UTF-8, mime type: text/plain"));
		} finally {
			logger.removeAppender(recorder);
		}
	}

	@Test
	public void xmlAndStatisticsAppendersWriteTheirFiles() throws Exception {
		new WorkflowRun("timer.wrf", "abc");
		assertTrue(read("src/test/resources/repository/10/log.xml").contains("wrkflName=\"timer.wrf\""));
		assertTrue(read("target/x4statistics.log").matches("(?s).*timer.wrf \\d+ ms.*"));
	}
}
