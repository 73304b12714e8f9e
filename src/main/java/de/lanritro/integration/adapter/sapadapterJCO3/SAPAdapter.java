/*
 * Runs one request against an SAP system through JCo. doExecute merges connection settings from an
 * optional properties file with the values of the Configuration bean. It writes the merged
 * settings to a temporary destination file and obtains a JCoDestination for it. The settings, the
 * destination and the parsed XML input go to RequestExecutor, and its result is wrapped as an
 * X4Document. init must run before doExecute, because every error path calls status.setError().
 * Any exception becomes a text/plain document holding its message, not a thrown error.
 */
package de.lanritro.integration.adapter.sapadapterJCO3;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.util.X4XMLReaderFactory;
import de.lanritro.integration.util.config.X4ConfigFactory;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;

public class SAPAdapter implements Adapter {

	private static final Logger logger = Logger.getLogger(SAPAdapter.class);

	private long actionId;
	private Status status;
	/**
	 * Single mutable bean handed out by getConfigurationBean; doExecute reads it afresh on every
	 * call, so values set through its setters take effect on the next request.
	 */
	private final Configuration config = new Configuration();
	/**
	 * Overwritten on each doExecute with the destination built for that call; nothing else reads
	 * it.
	 */
	private JCoDestination myConnection;

	public void cleanup() throws AdapterException {}

	public Object getConfigurationBean() {
		return config;
	}

	/**
	 * Keeps the status object for doExecute's error handling; without this call status stays null
	 * and an error path would throw instead of reporting.
	 */
	public void init(Status status, long actionId) throws AdapterException {
		this.status = status;
		this.actionId = actionId;
	}

	/**
	 * Order of steps: collect settings, create the destination, parse the input, execute, then
	 * wrap the result; a failure at any step skips the rest and lands in the catch blocks below.
	 */
	public X4Document doExecute(X4Document input) {
		try {
			// Holds only the non-null bean values, keyed by their JCo or x4 property names, so it
			// can be merged straight into the Properties below.
			Hashtable<String, String> params = config.getValuesAsHashTable();
			Properties sapSettings = new Properties();
			String propertiesUrl = X4ConfigFactory.get().getValue("x4.sapadapter.propertiesURL");
			// A blank or whitespace-only URL counts as absent, so only the bean values are used.
			if ((propertiesUrl != null) && !propertiesUrl.trim().equalsIgnoreCase("")) { 
				InputStream propertiesStream = null;
				try {
					if (propertiesUrl.startsWith("res://"))
						propertiesStream = SAPAdapter.class.getClassLoader().getResourceAsStream(
								propertiesUrl.substring("res://".length()));
					else
						propertiesStream = new URL(propertiesUrl).openStream();
					
					// getResourceAsStream yields null for a missing classpath resource; that case
					// falls through to the else branch and uses the bean values alone rather than
					// failing.
					if (propertiesStream != null) {
						// When a handler class is configured, the raw stream is replaced by
						// whatever X4ConfigFactory.wrapStreamRequired returns for it, and that
						// stream is what gets loaded and later closed.
						String propertiesUrlStreamHandler = X4ConfigFactory.get().getValue("x4.sapadapter.streamHandlerClass");
						if (propertiesUrlStreamHandler != null)
							propertiesStream = X4ConfigFactory
									.wrapStreamRequired(propertiesStream, propertiesUrlStreamHandler);
						
						sapSettings.load(propertiesStream);
						
						// Konfigurierte Werte überschreiben die geladenen Properties, "{EMPTY}" steht für einen leeren Wert
						Iterator<String> it = params.keySet().iterator();
						// Worked example: the file has jco.client.client=100 and the bean sets
						// 200, so 200 wins. A bean value of "" is skipped and the file's value
						// survives. A bean value of {EMPTY} replaces the file's value with an
						// empty string.
						while (it.hasNext()) {
							String name = it.next();
							Object value = params.get(name);
							if ((value != null) && (value.toString().length() > 0)) {
								if(value.toString().equals("{EMPTY}")){
									value = new String("");
								}
									
								sapSettings.put(name, value);
							}
						}
					} else {
						// Unlike the merge loop, putAll copies the bean values verbatim, so here
						// {EMPTY} is stored as the literal text and empty strings are kept.
						sapSettings.putAll(params);
					}
				} finally {
					// Closes whichever stream was last assigned, including a wrapped one, even
					// when load or the merge throws.
					if (propertiesStream != null)
						propertiesStream.close();
				}
			} else {
				// Same verbatim copy as in the missing-resource case: no {EMPTY} translation and
				// no skipping of empty values.
				sapSettings.putAll(params); //wenn keine URL angegeben ist, werden nur die konfigurierten Werte verwendet
			}

			// JCo liest die Destination aus einer Datei <name>.jcoDestination im Arbeitsverzeichnis
			File f = new File(UUID.randomUUID().toString() + System.currentTimeMillis() + "tmp.jcoDestination");
			// The name is a random UUID, the current milliseconds and the suffix
			// tmp.jcoDestination, so concurrent calls do not collide on one file.
			try {
				FileOutputStream fos = new FileOutputStream(f);
				// Properties.store writes key=value lines with escaping plus a header comment
				// line, a format that can be read back as properties.
				sapSettings.store(fos, "temp file - should be deleted");
				fos.close();
				System.out.println(f.getName());
				// The destination name is the file name without its .jcoDestination suffix, so JCo
				// resolves it to the file just written.
				myConnection = JCoDestinationManager.getDestination(f.getName().split(".jcoDestination")[0]);
			} finally {
				// The file is needed only while getDestination runs; deleting it in finally
				// removes it whether the lookup succeeded or threw.
				f.delete();
			}

			// The executor gets the full merged settings, including the x4.transactionEnabled and
			// x4.transactionID keys when set, together with the destination.
			RequestExecutor exec = new RequestExecutor(sapSettings, myConnection);
			
			// The input document's bytes are parsed into a dom4j Document, executed, and the
			// returned result is turned back into an X4Document.
			return X4DocumentFactory.createX4Document(exec.execute(readDocument(input.getAsInputStream())));
		} catch (IOException e) {
			e.printStackTrace();
			logger.error("Some Problems during execution:", e);
			status.setError();
			return X4DocumentFactory.createX4Document(e.getMessage(), "UTF-8", "text/plain");
		} catch (SAPException e) {
			e.printStackTrace();
			logger.error("Some Problems during execution:", e);
			status.setError();
			return X4DocumentFactory.createX4Document(e.getMessage(), "UTF-8", "text/plain");
		} catch (DocumentException e) {
			e.printStackTrace();
			logger.error("Some Problems during execution:", e);
			status.setError();
			return X4DocumentFactory.createX4Document(e.getMessage(), "UTF-8", "text/plain");
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Some Problems during execution:", e);
			status.setError();
			return X4DocumentFactory.createX4Document(e.getMessage(), "UTF-8", "text/plain");
		}
	}

	/**
	 * Uses the project's reader factory rather than a plain SAXReader, so any parser settings
	 * applied there also govern how the input is read.
	 */
	private static Document readDocument(InputStream is) throws DocumentException {
		SAXReader sx = X4XMLReaderFactory.createSAXReader();
		return sx.read(is);
	}

	/**
	 * Bean whose String fields each correspond to one JCo or x4 property; getValuesAsHashTable is
	 * the only place that translates field names into property keys.
	 */
	public static class Configuration {

		private String x4_transactionEnabled;
		private String x4_transactionID;
		private String jco_alias_user;
		private String jco_ashost;
		private String jco_client;
		private String jco_codepage;
		private String jco_cpic_trace;
		private String jco_dest;
		private String jco_expiration_period;
		private String jco_expiration_time;
		private String jco_getsso2;
		private String jco_group;
		private String jco_gwhost;
		private String jco_gwserv;
		private String jco_lang;
		private String jco_lcheck;
		private String jco_max_get_time;
		private String jco_mshost;
		private String jco_msserv;
		private String jco_mysapsso2;
		private String jco_passwd;
		private String jco_pcs;
		private String jco_peak_limit;
		private String jco_pool_capacity;
		private String jco_r3name;
		private String jco_repository_dest;
		private String jco_repository_passwd;
		private String jco_repository_snc;
		private String jco_repository_user;
		private String jco_saprouter;
		private String jco_snc_library;
		private String jco_snc_mode;
		private String jco_snc_myname;
		private String jco_snc_partnername;
		private String jco_snc_qop;
		private String jco_sysnr;
		private String jco_tphost;
		private String jco_tpname;
		private String jco_trace;
		private String jco_type;
		private String jco_user;
		private String jco_x509cert;

		
		/**
		 * Includes a field only when it is non-null, so an unset field never overrides a loaded
		 * property, while an empty string is included here and left for doExecute to filter. Most
		 * keys follow the field name under jco.client, but some differ: jco_expiration_period maps
		 * to jco.destination.expiration_check_period, jco_max_get_time to
		 * jco.destination.max_get_client_time, jco_snc_library to jco.client.snc_lib, and
		 * jco_repository_snc to jco.destination.repository.snc_mode.
		 */
		public Hashtable<String, String> getValuesAsHashTable() {
			Hashtable<String, String> ht = new Hashtable<String, String>();
			// The two x4 keys travel with the JCo settings into the destination file and into
			// RequestExecutor.
			if (x4_transactionEnabled != null) {
				ht.put("x4.transactionEnabled", x4_transactionEnabled);
			}
			if (x4_transactionID != null) {
				ht.put("x4.transactionID", x4_transactionID);
			}
			if (jco_alias_user != null) {
				ht.put("jco.client.alias_user", jco_alias_user);
			}
			if (jco_ashost != null) {
				ht.put("jco.client.ashost", jco_ashost);
			}
			if (jco_client != null) {
				ht.put("jco.client.client", jco_client);
			}
			if (jco_codepage != null) {
				ht.put("jco.client.codepage", jco_codepage);
			}
			if (jco_cpic_trace != null) {
				ht.put("jco.client.cpic_trace", jco_cpic_trace);
			}
			if (jco_dest != null) {
				ht.put("jco.client.dest", jco_dest);
			}
			// Pool and expiry settings here and below use the jco.destination prefix instead of
			// jco.client.
			if (jco_expiration_period != null) {
				ht.put("jco.destination.expiration_check_period", jco_expiration_period);
			}
			if (jco_expiration_time != null) {
				ht.put("jco.destination.expiration_time", jco_expiration_time);
			}
			if (jco_getsso2 != null) {
				ht.put("jco.client.getsso2", jco_getsso2);
			}
			if (jco_group != null) {
				ht.put("jco.client.group", jco_group);
			}
			if (jco_gwhost != null) {
				ht.put("jco.client.gwhost", jco_gwhost);
			}
			if (jco_gwserv != null) {
				ht.put("jco.client.gwserv", jco_gwserv);
			}
			if (jco_lang != null) {
				ht.put("jco.client.lang", jco_lang);
			}
			if (jco_lcheck != null) {
				ht.put("jco.client.lcheck", jco_lcheck);
			}
			if (jco_max_get_time != null) {
				ht.put("jco.destination.max_get_client_time", jco_max_get_time);
			}
			if (jco_mshost != null) {
				ht.put("jco.client.mshost", jco_mshost);
			}
			if (jco_msserv != null) {
				ht.put("jco.client.msserv", jco_msserv);
			}
			if (jco_mysapsso2 != null) {
				ht.put("jco.client.mysapsso2", jco_mysapsso2);
			}
			if (jco_passwd != null) {
				ht.put("jco.client.passwd", jco_passwd);
			}
			if (jco_pcs != null) {
				ht.put("jco.client.pcs", jco_pcs);
			}
			if (jco_peak_limit != null) {
				ht.put("jco.destination.peak_limit", jco_peak_limit);
			}
			if (jco_pool_capacity != null) {
				ht.put("jco.destination.pool_capacity", jco_pool_capacity);
			}
			if (jco_r3name != null) {
				ht.put("jco.client.r3name", jco_r3name);
			}
			if (jco_repository_dest != null) {
				ht.put("jco.destination.repository_destination", jco_repository_dest);
			}
			// Repository credentials use dotted jco.destination.repository.* keys, while the
			// repository destination itself uses an underscore key.
			if (jco_repository_passwd != null) {
				ht.put("jco.destination.repository.passwd", jco_repository_passwd);
			}
			if (jco_repository_snc != null) {
				ht.put("jco.destination.repository.snc_mode", jco_repository_snc);
			}
			if (jco_repository_user != null) {
				ht.put("jco.destination.repository.user", jco_repository_user);
			}
			if (jco_saprouter != null) {
				ht.put("jco.client.saprouter", jco_saprouter);
			}
			if (jco_snc_library != null) {
				ht.put("jco.client.snc_lib", jco_snc_library);
			}
			if (jco_snc_mode != null) {
				ht.put("jco.client.snc_mode", jco_snc_mode);
			}
			if (jco_snc_myname != null) {
				ht.put("jco.client.snc_myname", jco_snc_myname);
			}
			if (jco_snc_partnername != null) {
				ht.put("jco.client.snc_partnername", jco_snc_partnername);
			}
			if (jco_snc_qop != null) {
				ht.put("jco.client.snc_qop", jco_snc_qop);
			}
			if (jco_sysnr != null) {
				ht.put("jco.client.sysnr", jco_sysnr);
			}
			if (jco_tphost != null) {
				ht.put("jco.client.tphost", jco_tphost);
			}
			if (jco_tpname != null) {
				ht.put("jco.client.tpname", jco_tpname);
			}
			if (jco_trace != null) {
				ht.put("jco.client.trace", jco_trace);
			}
			if (jco_type != null) {
				ht.put("jco.client.type", jco_type);
			}
			if (jco_user != null) {
				ht.put("jco.client.user", jco_user);
			}
			if (jco_x509cert != null) {
				ht.put("jco.client.x509cert", jco_x509cert);
			}
			return ht;
		}
		
		/**
		 * Getter and setter names keep the underscores of the fields, for example
		 * getX4_transactionEnabled, so the bean property names match the field names exactly.
		 */
		public String getX4_transactionEnabled() {
			return x4_transactionEnabled;
		}

		/**
		 * Stored as text like every other field; any parsing of the value happens outside this
		 * class.
		 */
		public void setX4_transactionEnabled(String enabled) {
			this.x4_transactionEnabled = enabled;
		}

		public String getX4_transactionID() {
			return x4_transactionID;
		}

		public void setX4_transactionID(String x4_transactionid) {
			this.x4_transactionID = x4_transactionid;
		}

		public String getJco_alias_user() {
			return jco_alias_user;
		}

		public void setJco_alias_user(String jco_alias_user) {
			this.jco_alias_user = jco_alias_user;
		}

		public String getJco_ashost() {
			return jco_ashost;
		}

		public void setJco_ashost(String jco_ashost) {
			this.jco_ashost = jco_ashost;
		}

		public String getJco_client() {
			return jco_client;
		}

		public void setJco_client(String jco_client) {
			this.jco_client = jco_client;
		}

		public String getJco_codepage() {
			return jco_codepage;
		}

		public void setJco_codepage(String jco_codepage) {
			this.jco_codepage = jco_codepage;
		}

		public String getJco_cpic_trace() {
			return jco_cpic_trace;
		}

		public void setJco_cpic_trace(String jco_cpic_trace) {
			this.jco_cpic_trace = jco_cpic_trace;
		}

		public String getJco_dest() {
			return jco_dest;
		}

		public void setJco_dest(String jco_dest) {
			this.jco_dest = jco_dest;
		}

		public String getJco_expiration_period() {
			return jco_expiration_period;
		}

		public void setJco_expiration_period(String jco_expiration_period) {
			this.jco_expiration_period = jco_expiration_period;
		}

		public String getJco_expiration_time() {
			return jco_expiration_time;
		}

		public void setJco_expiration_time(String jco_expiration_time) {
			this.jco_expiration_time = jco_expiration_time;
		}

		public String getJco_getsso2() {
			return jco_getsso2;
		}

		public void setJco_getsso2(String jco_getsso2) {
			this.jco_getsso2 = jco_getsso2;
		}

		public String getJco_group() {
			return jco_group;
		}

		public void setJco_group(String jco_group) {
			this.jco_group = jco_group;
		}

		public String getJco_gwhost() {
			return jco_gwhost;
		}

		public void setJco_gwhost(String jco_gwhost) {
			this.jco_gwhost = jco_gwhost;
		}

		public String getJco_gwserv() {
			return jco_gwserv;
		}

		public void setJco_gwserv(String jco_gwserv) {
			this.jco_gwserv = jco_gwserv;
		}

		public String getJco_lang() {
			return jco_lang;
		}

		public void setJco_lang(String jco_lang) {
			this.jco_lang = jco_lang;
		}

		public String getJco_lcheck() {
			return jco_lcheck;
		}

		public void setJco_lcheck(String jco_lcheck) {
			this.jco_lcheck = jco_lcheck;
		}

		public String getJco_max_get_time() {
			return jco_max_get_time;
		}

		public void setJco_max_get_time(String jco_max_get_time) {
			this.jco_max_get_time = jco_max_get_time;
		}

		public String getJco_mshost() {
			return jco_mshost;
		}

		public void setJco_mshost(String jco_mshost) {
			this.jco_mshost = jco_mshost;
		}

		public String getJco_msserv() {
			return jco_msserv;
		}

		public void setJco_msserv(String jco_msserv) {
			this.jco_msserv = jco_msserv;
		}

		public String getJco_mysapsso2() {
			return jco_mysapsso2;
		}

		public void setJco_mysapsso2(String jco_mysapsso2) {
			this.jco_mysapsso2 = jco_mysapsso2;
		}

		public String getJco_passwd() {
			return jco_passwd;
		}

		public void setJco_passwd(String jco_passwd) {
			this.jco_passwd = jco_passwd;
		}

		public String getJco_pcs() {
			return jco_pcs;
		}

		public void setJco_pcs(String jco_pcs) {
			this.jco_pcs = jco_pcs;
		}

		public String getJco_peak_limit() {
			return jco_peak_limit;
		}

		public void setJco_peak_limit(String jco_peak_limit) {
			this.jco_peak_limit = jco_peak_limit;
		}

		public String getJco_pool_capacity() {
			return jco_pool_capacity;
		}

		public void setJco_pool_capacity(String jco_pool_capacity) {
			this.jco_pool_capacity = jco_pool_capacity;
		}

		public String getJco_r3name() {
			return jco_r3name;
		}

		public void setJco_r3name(String jco_r3name) {
			this.jco_r3name = jco_r3name;
		}

		public String getJco_repository_dest() {
			return jco_repository_dest;
		}

		public void setJco_repository_dest(String jco_repository_dest) {
			this.jco_repository_dest = jco_repository_dest;
		}

		public String getJco_repository_passwd() {
			return jco_repository_passwd;
		}

		public void setJco_repository_passwd(String jco_repository_passwd) {
			this.jco_repository_passwd = jco_repository_passwd;
		}

		public String getJco_repository_snc() {
			return jco_repository_snc;
		}

		public void setJco_repository_snc(String jco_repository_snc) {
			this.jco_repository_snc = jco_repository_snc;
		}

		public String getJco_repository_user() {
			return jco_repository_user;
		}

		public void setJco_repository_user(String jco_repository_user) {
			this.jco_repository_user = jco_repository_user;
		}

		public String getJco_saprouter() {
			return jco_saprouter;
		}

		public void setJco_saprouter(String jco_saprouter) {
			this.jco_saprouter = jco_saprouter;
		}

		public String getJco_snc_library() {
			return jco_snc_library;
		}

		public void setJco_snc_library(String jco_snc_library) {
			this.jco_snc_library = jco_snc_library;
		}

		public String getJco_snc_mode() {
			return jco_snc_mode;
		}

		public void setJco_snc_mode(String jco_snc_mode) {
			this.jco_snc_mode = jco_snc_mode;
		}

		public String getJco_snc_myname() {
			return jco_snc_myname;
		}

		public void setJco_snc_myname(String jco_snc_myname) {
			this.jco_snc_myname = jco_snc_myname;
		}

		public String getJco_snc_partnername() {
			return jco_snc_partnername;
		}

		public void setJco_snc_partnername(String jco_snc_partnername) {
			this.jco_snc_partnername = jco_snc_partnername;
		}

		public String getJco_snc_qop() {
			return jco_snc_qop;
		}

		public void setJco_snc_qop(String jco_snc_qop) {
			this.jco_snc_qop = jco_snc_qop;
		}

		public String getJco_sysnr() {
			return jco_sysnr;
		}

		public void setJco_sysnr(String jco_sysnr) {
			this.jco_sysnr = jco_sysnr;
		}

		public String getJco_tphost() {
			return jco_tphost;
		}

		public void setJco_tphost(String jco_tphost) {
			this.jco_tphost = jco_tphost;
		}

		public String getJco_tpname() {
			return jco_tpname;
		}

		public void setJco_tpname(String jco_tpname) {
			this.jco_tpname = jco_tpname;
		}

		public String getJco_trace() {
			return jco_trace;
		}

		public void setJco_trace(String jco_trace) {
			this.jco_trace = jco_trace;
		}

		public String getJco_type() {
			return jco_type;
		}

		public void setJco_type(String jco_type) {
			this.jco_type = jco_type;
		}

		public String getJco_user() {
			return jco_user;
		}

		public void setJco_user(String jco_user) {
			this.jco_user = jco_user;
		}

		public String getJco_x509cert() {
			return jco_x509cert;
		}

		/**
		 * Like every setter here it stores the value unchecked; null removes the key from
		 * getValuesAsHashTable's output, and "" keeps it.
		 */
		public void setJco_x509cert(String jco_x509cert) {
			this.jco_x509cert = jco_x509cert;
		}
		
	}
}
