/*
 * Runs a transfer process with start parameters that override the process's own parameters. The
 * constructor turns the params triples into an Actions document with one Parameters element per
 * matching action. It hooks a log4j appender onto the adapter package logger for the length of
 * engine.execute and keeps the captured text in log. Afterwards result and status read the files
 * the process leaves under target/, named by this run's pid and the action number.
 */
package de.lanritro.integration.adapter;

import de.lanritro.integration.engine.X4engine;
import de.lanritro.integration.engine.X4engineFactory;
import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

/**
 * Runs a process of src/test/resources/repository/10/transfer as the standalone start does, with
 * parameters given at the start (the engine's initParams) that win over those of the process and
 * the route: the test's folders.
 */
class TransferRun {

	/**
	 * Seeded with the current time and incremented per instance, so each run gets its own
	 * target/result.<pid>.* and target/status.<pid>.* files.
	 */
	private static long nextPid = System.currentTimeMillis();

	final long pid = nextPid++;

	/** what the logger de.lanritro.integration.adapter wrote: "LEVEL message" lines */
	final String log;

	/**
	 * @param params triples of action id ("*" for every action), name, value
	 */
	TransferRun(String wrf, String input, String... params) throws Exception {
		Document process = new SAXReader().read(new File("src/test/resources/repository/10/transfer/" + wrf));
		Element actions = DocumentHelper.createElement("Actions");
		// params[i] is the action id, params[i + 1] the name and params[i + 2] the value. A count
		// of params that is not a multiple of 3 throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < params.length; i += 3)
			for (Iterator it = process.selectNodes("//Action/@id").iterator(); it.hasNext();) {
				String id = ((Node) it.next()).getText();
				if (params[i].equals("*") || params[i].equals(id)) {
					// Looks up a Parameters element already made for this action, so several
					// triples for one action share it.
					Element parameters = (Element) actions.selectSingleNode("Action[@id='" + id + "']/Parameters");
					if (parameters == null)
						parameters = actions.addElement("Action").addAttribute("id", id).addElement("Parameters");
					Element parameter = parameters.addElement("Parameter");
					parameter.addElement("name").setText(params[i + 1]);
					parameter.addElement("value").setText(params[i + 2]);
				}
			}
		StringWriter out = new StringWriter();
		// The "%p %m%n" layout gives the "LEVEL message" lines. The appender is removed in finally
		// even if execute throws, and in that case log is never assigned because the constructor
		// throws.
		WriterAppender appender = new WriterAppender(new PatternLayout("%p %m%n"), out);
		Logger.getLogger("de.lanritro.integration.adapter").addAppender(appender);
		try {
			// The input is passed as UTF-8 text/plain, and a null input passes no document at all.
			X4engine engine = X4engineFactory.createProcessInstance("10", "transfer/" + wrf, 0, pid, null,
					input == null ? null : X4DocumentFactory.createX4Document(input.getBytes("UTF-8"), "UTF-8", "text/plain"),
					DocumentHelper.createDocument(actions), 0);
			// The process id and user id are set in the MDC on this thread before execute, using
			// the same pid that names the result files.
			MDC.setProcessId(pid);
			MDC.setUserId("10");
			engine.execute();
		} finally {
			Logger.getLogger("de.lanritro.integration.adapter").removeAppender(appender);
		}
		log = out.toString();
	}

	/** @return what the action gave, null for none */
	String result(int action) throws IOException {
		File file = new File("target/result." + pid + "." + action);
		// Returns null when the action wrote no result file.
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : null;
	}

	int status(int action) throws IOException {
		// The status file must exist and hold only an integer; otherwise reading or parsing
		// throws.
		return Integer.parseInt(new String(Files.readAllBytes(new File("target/status." + pid + "." + action).toPath())));
	}

	static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	static File write(File file, String content) throws IOException {
		// Creates the missing parent folders first, so a file can be written into a new folder.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes("UTF-8"));
		return file;
	}
}
