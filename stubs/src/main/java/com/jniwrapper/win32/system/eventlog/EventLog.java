/* Stand-in for TeamDev JNIWrapper for Windows (com.jniwrapper.win32, commercial and Windows-only, not served by any registry): the members the Windows service and event log adapters call. */
package com.jniwrapper.win32.system.eventlog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * An event log of a computer. The stand-in's Windows computers are folders below the folder the
 * system property jniwrapper.win32.root names (the local one is "localhost"); a log is the file
 * &lt;log&gt;.evt there, one message a line:
 * "event id;type;yyyy-MM-dd'T'HH:mm:ss;source;category;user (empty: none);message".
 */
public class EventLog {

	private final String computer;

	private final File file;

	public EventLog(String log) throws IOException {
		this("localhost", log);
	}

	public EventLog(String computer, String log) throws IOException {
		this.computer = computer;
		String folder = computer.equals("127.0.0.1") || computer.equals(".") ? "localhost" : computer;
		file = new File(new File(System.getProperty("jniwrapper.win32.root", "."), folder), log + ".evt");
		if (!file.exists())
			throw new IOException("The event log " + log + " of " + computer + " can not be opened");
	}

	public List getMessages() throws IOException, ParseException {
		List messages = new ArrayList();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		try {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				if (line.trim().length() == 0)
					continue;
				String[] f = line.split(";", 7);
				messages.add(new EventLogMessage(Long.parseLong(f[0]), f[1], format.parse(f[2]), f[3], Integer.parseInt(f[4]),
						f[5].length() == 0 ? null : f[5], computer, f[6]));
			}
		} finally {
			in.close();
		}
		return messages;
	}
}
