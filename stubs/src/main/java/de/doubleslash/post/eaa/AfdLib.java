/* Stand-in for the Java wrapper of the Deutsche Post Direkt AFD address library (de.doubleslash.post.eaa, a native DLL, not served by any registry): the members GeoMatch calls. */
package de.doubleslash.post.eaa;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The address check of the AFD library. The stand-in's address database is its configuration
 * file: one address a line, "plz~ort~strasse~hausnummer~ortsteil~..." (the fields of the answer).
 * Transaction 1120 looks up "plz~ort~strasse~hausnummer": an address matches when each given
 * field equals its own, ignoring case. The answer is "hits;tid;status;fields of the first hit",
 * status 0 for a hit, 1 for none (then the fields are the query's).
 */
public class AfdLib {

	private final List addresses = new ArrayList();

	private boolean connected;

	private boolean autoConnect;

	public AfdLib(String configFile) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(configFile), "UTF-8"));
		try {
			for (String line = in.readLine(); line != null; line = in.readLine())
				if (line.trim().length() > 0)
					addresses.add(line.split("~", -1));
		} finally {
			in.close();
		}
	}

	public void setAutoConnect(boolean autoConnect) {
		this.autoConnect = autoConnect;
	}

	public String request(String transaction, String tid, String query, String options) throws IOException {
		if (!connected) {
			if (!autoConnect)
				throw new IOException("not logged on");
			connected = true;
		}
		if (!"1120".equals(transaction))
			throw new IOException("transaction " + transaction + " not supported");
		// the library takes the id as a C string: "\0" is none
		String id = tid.indexOf('\0') >= 0 ? tid.substring(0, tid.indexOf('\0')) : tid;
		String[] wanted = query.split("~", -1);
		String[] first = null;
		int hits = 0;
		for (int i = 0; i < addresses.size(); i++) {
			String[] address = (String[]) addresses.get(i);
			boolean match = true;
			for (int f = 0; f < wanted.length && match; f++)
				match = wanted[f].length() == 0 || (f < address.length && wanted[f].equalsIgnoreCase(address[f].trim()));
			if (match && hits++ == 0)
				first = address;
		}
		StringBuffer data = new StringBuffer();
		String[] fields = first == null ? wanted : first;
		for (int f = 0; f < fields.length; f++)
			data.append(f == 0 ? "" : "~").append(fields[f]);
		return hits + ";" + id + ";" + (first == null ? "1" : "0") + ";" + data;
	}

	public void logoff() throws IOException {
		connected = false;
	}
}
