/* Stand-in for TeamDev JNIWrapper for Windows (com.jniwrapper.win32, commercial and Windows-only, not served by any registry): the members the Windows service and event log adapters call. */
package com.jniwrapper.win32.service;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The service control manager of a computer. The stand-in's Windows computers are folders below
 * the folder the system property jniwrapper.win32.root names (the local one, 127.0.0.1, is
 * "localhost"); a computer's services are its file services.txt, one service a line:
 * "name;display name;state;startup type;log on as".
 */
public class ServiceManager {

	private String computerName = "localhost";

	public void setComputerName(String computerName) {
		this.computerName = computerName;
	}

	public Service[] getServices() throws IOException {
		String computer = computerName.equals("127.0.0.1") || computerName.equals(".") ? "localhost" : computerName;
		File file = new File(new File(System.getProperty("jniwrapper.win32.root", "."), computer), "services.txt");
		if (!file.exists())
			throw new IOException("The RPC server is unavailable: " + computerName);
		List services = new ArrayList();
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		try {
			for (String line = in.readLine(); line != null; line = in.readLine())
				if (line.trim().length() > 0)
					services.add(new Service(line.split(";", -1)));
		} finally {
			in.close();
		}
		return (Service[]) services.toArray(new Service[services.size()]);
	}

	public void close() {
	}
}
