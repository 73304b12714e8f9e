/* Stand-in for Apache JMeter's launcher (org.apache.jmeter.NewDriver, the Main-Class of bin/ApacheJMeter.jar), which can't run here: Debian's jmeter 2.13 fails on every plan with Debian's xstream 1.4.20 (ForbiddenClassException). A plain non-GUI runner for what the JMeter adapter needs: the HTTP samplers of a plan's thread groups and a result log in JMeter's XML or CSV form. */
package org.apache.jmeter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <code>-n -t plan -l log [-Jname=value ...]</code>: runs each ThreadGroup of the plan
 * (ThreadGroup.num_threads threads, LoopController.loops loops each) over the
 * HTTPSamplerProxy elements of its hashTree and writes one sample per request. The fields of a
 * sample follow the jmeter.save.saveservice.* properties output_format, print_field_names,
 * default_delimiter, timestamp_format, time, latency, successful, label, response_code,
 * response_message, thread_name, data_type and bytes.
 */
public class NewDriver {

	private static final Properties props = new Properties();

	private static final List samples = new ArrayList();

	public static void main(String[] args) throws Exception {
		String plan = null;
		String log = null;
		// Arguments other than -t, -l and -J are skipped, so the plan always runs without a GUI,
		// whereas JMeter opens its GUI when -n is left out.
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-t")) {
				plan = args[++i];
			} else if (args[i].equals("-l")) {
				log = args[++i];
			} else if (args[i].startsWith("-J")) {
				int eq = args[i].indexOf('=');
				props.setProperty(args[i].substring(2, eq), args[i].substring(eq + 1));
			}
		}
		if (plan == null || log == null) {
			System.err.println("usage: -n -t plan.jmx -l result.jtl [-Jname=value ...]");
			System.exit(1);
		}
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(plan));
		NodeList groups = doc.getElementsByTagName("ThreadGroup");
		// Thread groups run one after another here, while JMeter by default starts all thread
		// groups of a plan together.
		for (int g = 0; g < groups.getLength(); g++) {
			Element group = (Element) groups.item(g);
			Node tree = group.getNextSibling();
			while (tree != null && !"hashTree".equals(tree.getNodeName())) {
				tree = tree.getNextSibling();
			}
			// Only HTTP samplers are run here: timers, assertions, config elements and other
			// samplers of the group are ignored, unlike in JMeter.
			final NodeList samplers = ((Element) tree).getElementsByTagName("HTTPSamplerProxy");
			// In JMeter a loop count of -1 means loop forever, but here it gives no loops.
			final int loops = Integer.parseInt(prop(group, "LoopController.loops", "1"));
			int threads = Integer.parseInt(prop(group, "ThreadGroup.num_threads", "1"));
			List running = new ArrayList();
			// All threads start at once because ThreadGroup.ramp_time is never read, whereas
			// JMeter uses it to spread the thread starts.
			for (int t = 1; t <= threads; t++) {
				final String name = group.getAttribute("testname") + " " + (g + 1) + "-" + t;
				Thread thread = new Thread(name) {
					public void run() {
						for (int l = 0; l < loops; l++) {
							for (int s = 0; s < samplers.getLength(); s++) {
								sample((Element) samplers.item(s), name);
							}
						}
					}
				};
				running.add(thread);
				thread.start();
			}
			for (int t = 0; t < running.size(); t++) {
				((Thread) running.get(t)).join();
			}
		}
		write(new File(log));
	}

	private static String prop(Element element, String name, String dflt) {
		NodeList list = element.getElementsByTagName("stringProp");
		for (int i = 0; i < list.getLength(); i++) {
			if (name.equals(((Element) list.item(i)).getAttribute("name"))) {
				return list.item(i).getTextContent().trim();
			}
		}
		return dflt;
	}

	private static boolean save(String field) {
		return "true".equals(props.getProperty("jmeter.save.saveservice." + field, "true"));
	}

	/** one request: {timeStamp, elapsed, label, responseCode, responseMessage, threadName, dataType, success, bytes, latency} */
	private static void sample(Element sampler, String thread) {
		String[] sample = new String[10];
		long start = System.currentTimeMillis();
		sample[0] = String.valueOf(start);
		sample[2] = sampler.getAttribute("testname");
		sample[5] = thread;
		sample[6] = "text";
		try {
			String port = prop(sampler, "HTTPSampler.port", "");
			URL url = new URL(prop(sampler, "HTTPSampler.protocol", "http"), prop(sampler, "HTTPSampler.domain", "localhost"),
					port.length() == 0 ? -1 : Integer.parseInt(port), prop(sampler, "HTTPSampler.path", "/"));
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod(prop(sampler, "HTTPSampler.method", "GET"));
			int code = connection.getResponseCode();
			sample[9] = String.valueOf(System.currentTimeMillis() - start);
			InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
			int bytes = 0;
			if (in != null) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0;) {
					bytes += n;
				}
				in.close();
			}
			sample[3] = String.valueOf(code);
			sample[4] = connection.getResponseMessage();
			sample[7] = String.valueOf(code < 400);
			sample[8] = String.valueOf(bytes);
		} catch (Exception e) {
			sample[3] = "Non HTTP response code: " + e.getClass().getName();
			sample[4] = "Non HTTP response message: " + e.getMessage();
			sample[7] = "false";
			sample[8] = "0";
			sample[9] = "0";
		}
		sample[1] = String.valueOf(System.currentTimeMillis() - start);
		synchronized (samples) {
			samples.add(sample);
		}
	}

	private static void write(File log) throws Exception {
		String[] fields = { "timestamp", "time", "label", "response_code", "response_message", "thread_name", "data_type", "successful", "bytes", "latency" };
		String[] csvNames = { "timeStamp", "elapsed", "label", "responseCode", "responseMessage", "threadName", "dataType", "success", "bytes", "Latency" };
		String[] xmlNames = { "ts", "t", "lb", "rc", "rm", "tn", "dt", "s", "by", "lt" };
		boolean[] on = new boolean[fields.length];
		for (int f = 0; f < fields.length; f++) {
			// Any timestamp_format other than ms drops the timestamp here, whereas JMeter writes
			// it formatted with that pattern and drops it only for none.
			on[f] = f == 0 ? "ms".equals(props.getProperty("jmeter.save.saveservice.timestamp_format", "ms")) : save(fields[f]);
		}
		boolean xml = "xml".equals(props.getProperty("jmeter.save.saveservice.output_format", "csv"));
		String delimiter = props.getProperty("jmeter.save.saveservice.default_delimiter", ",");
		Writer out = new OutputStreamWriter(new FileOutputStream(log), "UTF-8");
		if (xml) {
			out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<testResults version=\"1.2\">\n");
		} else if (save("print_field_names")) {
			out.write(line(csvNames, on, delimiter));
		}
		for (int i = 0; i < samples.size(); i++) {
			String[] sample = (String[]) samples.get(i);
			if (xml) {
				out.write("<httpSample");
				for (int f = 0; f < fields.length; f++) {
					if (on[f]) {
						out.write(" " + xmlNames[f] + "=\"" + sample[f].replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;") + "\"");
					}
				}
				out.write("/>\n");
			} else {
				out.write(line(sample, on, delimiter));
			}
		}
		if (xml) {
			out.write("</testResults>\n");
		}
		out.close();
	}

	private static String line(String[] values, boolean[] on, String delimiter) {
		StringBuffer line = new StringBuffer();
		for (int f = 0; f < values.length; f++) {
			if (on[f]) {
				line.append(line.length() == 0 ? "" : delimiter).append(values[f]);
			}
		}
		return line.append('\n').toString();
	}
}
