package de.lanritro.integration.engine;

import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Runs a process of the test repository (user 10) as the standalone start does.
 */
public class WorkflowRun {

	private static long nextPid = System.currentTimeMillis();

	public final long pid = nextPid++;

	public final X4engine engine;

	public final boolean executed;

	public WorkflowRun(String wrf, String input) {
		engine = X4engineFactory.createProcessInstance("10", wrf, 0, pid, null,
				input == null ? null : X4DocumentFactory.createX4Document(input.getBytes(), "UTF-8", "text/plain"), null, 0);
		executed = engine.execute();
	}

	public String result() {
		return engine.getEndResult() == null ? null : engine.getEndResult().getAsString();
	}

	/** @return what Result2FileInterceptor wrote for the action: result.PID.AID or status.PID.AID */
	public String actionFile(String kind, int actionId) throws IOException {
		File file = new File("target/" + kind + "." + pid + "." + actionId);
		return file.exists() ? new String(Files.readAllBytes(file.toPath())) : null;
	}
}
