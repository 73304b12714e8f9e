/*
 * Starts a WorkflowRun on a process file under adapters/ and reads back each action's output by
 * its number: the result text, the status as an int, or the raw bytes. One run overload also
 * captures a named logger's lines.
 */
package de.lanritro.integration.adapter;

import de.lanritro.integration.engine.WorkflowRun;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.file.Files;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;

/**
 * Runs a process file of src/test/resources/repository/10/adapters and reads what its actions gave.
 */
class AdapterRuns {

	static WorkflowRun run(String name, String input) {
		// For example, "hex" runs adapters/hex.wrf.
		return new WorkflowRun("adapters/" + name + ".wrf", input);
	}

	static String result(WorkflowRun run, int action) throws IOException {
		return run.actionFile("result", action);
	}

	static int status(WorkflowRun run, int action) throws IOException {
		// The status text must be a plain int such as "-1", or parseInt throws
		// NumberFormatException.
		return Integer.parseInt(run.actionFile("status", action));
	}

	static byte[] bytes(WorkflowRun run, int action) throws IOException {
		// Reads the result file directly as bytes, for binary outputs such as gzip or zip data.
		return Files.readAllBytes(new File("target/result." + run.pid + "." + action).toPath());
	}

	/** Runs the process while the logger also writes "LEVEL message" lines into log. */
	static WorkflowRun run(String name, String input, String logger, StringWriter log) {
		// The appender is added before the run and removed in finally, so log holds only this
		// run's lines as "LEVEL message", even when the run throws.
		WriterAppender appender = new WriterAppender(new PatternLayout("%p %m%n"), log);
		Logger.getLogger(logger).addAppender(appender);
		try {
			return run(name, input);
		} finally {
			Logger.getLogger(logger).removeAppender(appender);
		}
	}
}
