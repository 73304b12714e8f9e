/*
 * Builds a JMeter command line from the configured files, proxy settings and properties and starts
 * it as a child process. Its merged console output is copied line by line into the debug log, and
 * a non-zero exit code becomes an exception. The setters must be called before execute, and
 * jmeterHome, testPlan and resultLog are needed to build the command.
 */
package de.lanritro.integration.adapter.jmeter;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Runs a test plan with the JMeter installation in jmeterHome, non-GUI, in a JVM of its own:
 * <code>java -jar &lt;jmeterHome&gt;/bin/ApacheJMeter.jar -n -t plan -l log [-H host] [-P port]
 * [-u user] [-a pass] -Jname=value ...</code>, and waits for its end. JMeter's console output
 * goes to the debug log, its jmeter.log to the folder of the result log.
 */
public class Runner {

	private static final Logger logger = Logger.getLogger(Runner.class);

	private File jmeterHome;

	private File testPlan;

	private File resultLog;

	private String proxyHost;

	private String proxyPort;

	private String proxyUser;

	private String proxyPass;

	/**
	 * Property objects in the order added; each becomes one -J argument after the proxy options.
	 */
	private List properties = new ArrayList();

	public void setJmeterHome(File jmeterHome) {
		this.jmeterHome = jmeterHome;
	}

	public void setTestPlan(File testPlan) {
		this.testPlan = testPlan;
	}

	public void setResultLog(File resultLog) {
		this.resultLog = resultLog;
	}

	public void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
	}

	public void setProxyPort(String proxyPort) {
		this.proxyPort = proxyPort;
	}

	public void setProxyUser(String proxyUser) {
		this.proxyUser = proxyUser;
	}

	public void setProxyPass(String proxyPass) {
		this.proxyPass = proxyPass;
	}

	/**
	 * A property without a name or a value is not passed on.
	 */
	public void addProperty(Property property) {
		properties.add(property);
	}

	/**
	 * Adds the flag and its value as two arguments, or nothing for a null or blank value, e.g. a
	 * proxyPort of "  " adds no -P.
	 */
	private static void addOption(List command, String option, String value) {
		if (value != null && value.trim().length() > 0) {
			command.add(option);
			command.add(value);
		}
	}

	/**
	 * @throws Exception when JMeter can't be started or ends with an exit code other than 0
	 */
	public void execute() throws Exception {
		List command = new ArrayList();
		// Starts JMeter with the java binary of the JVM this code runs in.
		command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		command.add("-jar");
		command.add(new File(jmeterHome, "bin" + File.separator + "ApacheJMeter.jar").getAbsolutePath());
		command.add("-n");
		addOption(command, "-t", testPlan.getAbsolutePath());
		addOption(command, "-l", resultLog.getAbsolutePath());
		addOption(command, "-H", proxyHost);
		addOption(command, "-P", proxyPort);
		addOption(command, "-u", proxyUser);
		addOption(command, "-a", proxyPass);
		for (Iterator it = properties.iterator(); it.hasNext();) {
			Property property = (Property) it.next();
			if (property.getName() != null && property.getValue() != null) {
				command.add("-J" + property.getName() + "=" + property.getValue());
			}
		}
		logger.debug("JMeter: " + command);

		ProcessBuilder builder = new ProcessBuilder(command);
		// The working directory is the folder of the result log, which is where JMeter writes its
		// jmeter.log.
		builder.directory(resultLog.getAbsoluteFile().getParentFile());
		// Merging stderr into stdout lets the single read loop drain both streams, so the child
		// can't stall on a full error pipe.
		builder.redirectErrorStream(true);
		Process process = builder.start();
		// JMeter gets end of input on stdin at once.
		process.getOutputStream().close();
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
		String line;
		// Output is read to its end before waitFor, so the child never blocks writing to a pipe
		// nobody reads.
		while ((line = out.readLine()) != null) {
			logger.debug(line);
		}
		out.close();
		int exitCode = process.waitFor();
		if (exitCode != 0) {
			throw new Exception("JMeter ended with exit code " + exitCode);
		}
	}
}
