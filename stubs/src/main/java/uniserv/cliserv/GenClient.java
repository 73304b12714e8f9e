/* Stand-in for the Uniserv client/server library (uniserv.cliserv, proprietary, no registry serves it) and the Uniserv gateway it talks to, which can not run here: the members UniWagnis calls. */
package uniserv.cliserv;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A client of the Uniserv gateway. The stand-in serves the service "wagnis" in this JVM: its
 * risk file is the file named by the system property uniserv.wagnis.data, one entry a line of
 * "key=value" pairs separated by ";". The request "wagpruef" finds the entries whose in_ values
 * all equal (ignoring case) the in_ arguments set; each hit is a result row whose out_ values are
 * the entry's (an out_ slot the entry lacks is empty).
 */
public class GenClient {

	private String service;

	private final Map args = new HashMap();

	private List rows = new ArrayList();

	public void open(String host, int port, String service) throws IOException {
		if (!"wagnis".equals(service))
			throw new IOException("service " + service + " not offered by " + host + ":" + port);
		this.service = service;
	}

	public void close() throws IOException {
		service = null;
	}

	public void getVersion(StringBuffer nr, StringBuffer text) throws IOException {
		checkOpen();
		nr.append("1.0");
		text.append("Uniserv " + service + " stand-in");
	}

	public void setArg(String name, String value) {
		args.put(name, value);
	}

	public Uniresult execRequest(String request) throws IOException, GatewayInternalException {
		checkOpen();
		if (!"wagpruef".equals(request))
			throw new GatewayInternalException("unknown request " + request);
		String file = System.getProperty("uniserv.wagnis.data");
		if (file == null)
			throw new GatewayInternalException("the risk file uniserv.wagnis.data is not set");
		rows = new ArrayList();
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		try {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				if (line.trim().length() == 0)
					continue;
				Map entry = new HashMap();
				String[] pairs = line.split(";");
				for (int i = 0; i < pairs.length; i++) {
					int eq = pairs[i].indexOf('=');
					entry.put(pairs[i].substring(0, eq).trim(), pairs[i].substring(eq + 1).trim());
				}
				if (hits(entry))
					rows.add(entry);
			}
		} finally {
			in.close();
		}
		return new Uniresult(0, rows.size() + " hit(s)", rows.size());
	}

	private boolean hits(Map entry) {
		for (Iterator it = entry.keySet().iterator(); it.hasNext();) {
			String key = (String) it.next();
			if (key.startsWith("in_")) {
				String arg = (String) args.get(key);
				if (arg == null || !arg.trim().equalsIgnoreCase((String) entry.get(key)))
					return false;
			}
		}
		return true;
	}

	public void getArg(String name, StringBuffer value, int row) throws NoSuchArgException {
		if (!name.startsWith("out_") || row < 0 || row >= rows.size())
			throw new NoSuchArgException(name + "[" + row + "]");
		String v = (String) ((Map) rows.get(row)).get(name);
		value.append(v == null ? "" : v);
	}

	private void checkOpen() throws IOException {
		if (service == null)
			throw new IOException("not connected");
	}
}
