/* Stand-in for SAP JCo 2 (com.sap.mw.jco, sapjco.jar with its native RFC library), which no registry serves and which needs an SAP system: the members the SAP adapters and the RFC server call, working on the in-memory system com.sap.standin.SAPSystem. A client whose properties name jco.client.tpname reaches the JCO.Server started with that program id, as a gateway would. */
package com.sap.mw.jco;

import com.sap.mw.idoc.IDoc;
import com.sap.mw.idoc.jco.JCoIDoc;
import com.sap.standin.SAPSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class JCO {

	public static final int TYPE_CHAR = 0, TYPE_DATE = 1, TYPE_BCD = 2, TYPE_TIME = 3, TYPE_BYTE = 4, TYPE_ITAB = 5,
			TYPE_NUM = 6, TYPE_FLOAT = 7, TYPE_INT = 8, TYPE_INT2 = 9, TYPE_INT1 = 10, TYPE_STRUCTURE = 17,
			TYPE_STRING = 29, TYPE_XSTRING = 30, TYPE_TABLE = 99, TYPE_EXCEPTION = 98, TYPE_INVALID = -1;

	public static final int IMPORT_PARAMETER = 1, EXPORT_PARAMETER = 2, OPTIONAL_PARAMETER = 4;

	private static final PoolManager poolManager = new PoolManager();

	private static final List errorListeners = new ArrayList(), exceptionListeners = new ArrayList(),
			stateListeners = new ArrayList();

	public static class Exception extends RuntimeException {
		public Exception(String message) {
			super(message);
		}
	}

	public static Client createClient(Properties properties) {
		return new Client(properties);
	}

	public static PoolManager getClientPoolManager() {
		return poolManager;
	}

	public static void addClientPool(String name, int max, Properties properties) {
		poolManager.addPool(name, createClient(properties), max);
	}

	/** @return a connected client of the pool */
	public static Client getClient(String poolName) {
		Pool pool = poolManager.getPool(poolName);
		if (pool == null)
			throw new Exception("JCO_ERROR_RESOURCE: no connection pool " + poolName);
		synchronized (pool) {
			// Unlike JCo, whose pool waits up to its maximum wait time for a connection to be
			// released, this stub fails at once when used reaches max.
			if (pool.used >= pool.max)
				throw new Exception("JCO_ERROR_RESOURCE: connection pool " + poolName + " is exhausted (" + pool.max + ")");
			pool.used++;
		}
		Client client = new Client(pool.properties);
		client.pool = pool;
		try {
			client.connect();
		} catch (Exception e) {
			releaseClient(client);
			throw e;
		}
		return client;
	}

	public static void releaseClient(Client client) {
		if (client != null && client.pool != null) {
			synchronized (client.pool) {
				client.pool.used--;
			}
			client.pool = null;
			client.disconnect();
		}
	}

	public static IRepository createRepository(String name, Client client) {
		return new Repository(name, client);
	}

	public static IRepository createRepository(String name, String poolName) {
		// The pool name is ignored and the repository gets no client, whereas JCo reads function
		// metadata through a connection of that pool; here metadata always comes from SAPSystem.
		return new Repository(name, (Client) null);
	}

	public static void addServerErrorListener(ServerErrorListener l) {
		errorListeners.add(l);
	}

	public static void addServerExceptionListener(ServerExceptionListener l) {
		exceptionListeners.add(l);
	}

	public static void addServerStateChangedListener(ServerStateChangedListener l) {
		stateListeners.add(l);
	}

	public interface ServerErrorListener {
		void serverErrorOccurred(Server server, Error error);
	}

	public interface ServerExceptionListener {
		void serverExceptionOccurred(Server server, java.lang.Exception exception);
	}

	public interface ServerStateChangedListener {
		void serverStateChangeOccurred(Server server, int oldState, int newState);
	}

	/** A connection to the SAP system, or through the gateway to the server of jco.client.tpname. */
	public static class Client {
		private final Properties properties;
		private boolean connected;
		Pool pool;

		Client(Properties properties) {
			this.properties = new Properties();
			this.properties.putAll(properties);
		}

		private String progId() {
			return properties.getProperty("jco.client.tpname");
		}

		public void connect() {
			// A client with jco.client.tpname connects here without the gateway host and service
			// JCo needs to reach a registered server; the registration is only looked up when a
			// call is made.
			if (progId() == null && !SAPSystem.get().logon(properties.getProperty("jco.client.client", ""),
					properties.getProperty("jco.client.user", ""), properties.getProperty("jco.client.passwd", "")))
				throw new Exception("Name or password is incorrect (client " + properties.getProperty("jco.client.client") + ")");
			connected = true;
		}

		public void disconnect() {
			connected = false;
		}

		public boolean isAlive() {
			return connected;
		}

		public Properties getProperties() {
			return properties;
		}

		private void check() {
			if (!connected)
				throw new Exception("JCO_ERROR_STATE_BUSY: the client is not connected");
		}

		private Server server() {
			Server server = (Server) SAPSystem.server(progId());
			if (server == null)
				throw new Exception("JCO_ERROR_SERVER_STARTUP: program ID " + progId() + " is not registered");
			return server;
		}

		public void execute(Function function) {
			execute(function, null);
		}

		/** Runs the function; with a TID as transactional RFC. */
		public void execute(Function function, String tid) {
			check();
			if (progId() != null) {
				server().call(function, tid);
				return;
			}
			String output;
			try {
				output = SAPSystem.get().run(function.getName(), function.inputXML());
			} catch (java.lang.Exception e) {
				throw new Exception("RFC_ERROR_SYSTEM_FAILURE: " + function.getName() + ": " + e.getMessage());
			}
			if (output != null)
				function.output(output);
		}

		/** Sends the IDoc to the system, or to the IDoc server of jco.client.tpname. */
		public void send(IDoc.Document idoc, String tid) {
			check();
			if (progId() != null) {
				Server server = server();
				if (!(server instanceof JCoIDoc.Server))
					throw new Exception("JCO_ERROR_SERVER: program ID " + progId() + " takes no IDocs");
				((JCoIDoc.Server) server).deliver(idoc, tid);
			} else {
				idoc.received();
				SAPSystem.receive(idoc.toXML());
			}
		}

		public String createTID() {
			// JCo gets the TID from the SAP system; here it is made locally from the first 24 hex
			// digits of a random UUID, upper-cased, so no connection is needed.
			return UUID.randomUUID().toString().replace("-", "").substring(0, 24).toUpperCase();
		}

		public void confirmTID(String tid) {
			check();
			if (progId() != null)
				server().confirm(tid);
		}
	}

	public static class Pool {
		private final String name;
		private final Properties properties;
		private final int max;
		int used;
		private int connectionTimeout, timeoutCheckPeriod;

		Pool(String name, Properties properties, int max) {
			this.name = name;
			this.properties = properties;
			this.max = max;
		}

		public String getName() {
			return name;
		}

		public int getNumUsed() {
			return used;
		}

		public int getMaxConnections() {
			return max;
		}

		public void setConnectionTimeout(int timeout) {
			// The timeouts are only stored: no idle connection is ever closed here, unlike JCo's
			// pool, which checks idle connections in the given period.
			connectionTimeout = timeout;
		}

		public void setTimeoutCheckPeriod(int period) {
			timeoutCheckPeriod = period;
		}
	}

	public static class PoolManager {
		private final Map pools = new HashMap();

		public synchronized Pool getPool(String name) {
			return (Pool) pools.get(name);
		}

		public synchronized void addPool(String name, Client client, int max) {
			if (pools.containsKey(name))
				throw new Exception("JCO_ERROR_RESOURCE: connection pool " + name + " exists");
			pools.put(name, new Pool(name, client.properties, max));
		}

		public synchronized void removePool(String name) {
			pools.remove(name);
		}
	}

	/** Function metadata as an RFC server declares it. */
	public static class MetaData {
		private final String name;
		private final List infos = new ArrayList();

		public MetaData(String name) {
			this.name = name;
		}

		public void addInfo(String name, int type, int length, int offset, int decimals) {
			addInfo(name, type, length, offset, decimals, 0, null);
		}

		public void addInfo(String name, int type, int length, int offset, int decimals, int flags, String tabMeta) {
			infos.add(name + " type=" + type + " length=" + length + " offset=" + offset + " decimals=" + decimals + " flags="
					+ flags + (tabMeta == null ? "" : " tab=" + tabMeta));
		}

		public String getName() {
			return name;
		}

		public String toString() {
			return name + infos;
		}
	}

	/** Reads the function metadata of the SAP system and caches the function interfaces an RFC server declares. */
	public static class BasicRepository implements IRepository {
		private final String name;
		private final Map interfaces = new HashMap();

		public BasicRepository(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public IFunctionTemplate getFunctionTemplate(String function) {
			final Element def = SAPSystem.get().function(function);
			if (def == null)
				return null;
			return new IFunctionTemplate() {
				public Function getFunction() {
					return new Function(def);
				}
			};
		}

		public synchronized void addFunctionInterfaceToCache(MetaData function) {
			interfaces.put(function.getName(), function);
		}

		public synchronized MetaData getFunctionInterface(String function) {
			return (MetaData) interfaces.get(function);
		}
	}

	public static class Repository extends BasicRepository {
		public Repository(String name, Client client) {
			super(name);
		}
	}

	public static class Field {
		private final String name;
		private String value = "";
		private Record record;

		Field(Element def, boolean table) {
			name = def.attributeValue("name");
			if (table)
				record = new Table(def);
			else if (!def.elements("field").isEmpty())
				record = new Structure(def);
		}

		public String getName() {
			return name;
		}

		public String getString() {
			return value;
		}

		public Table getTable() {
			if (!(record instanceof Table))
				throw new Exception("JCO_ERROR_CONVERSION: " + name + " is no table");
			return (Table) record;
		}

		public Structure getStructure() {
			if (!(record instanceof Structure))
				throw new Exception("JCO_ERROR_CONVERSION: " + name + " is no structure");
			return (Structure) record;
		}

		void toXML(StringBuffer sb) {
			if (record != null)
				sb.append(record.toXML());
			else
				sb.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
		}

		void fromXML(Element e) {
			if (record != null)
				record.fromXML(e);
			else
				value = e.getText();
		}
	}

	public static class FieldIterator {
		private final Iterator it;

		FieldIterator(List fields) {
			it = fields.iterator();
		}

		public boolean hasNextFields() {
			return it.hasNext();
		}

		public Field nextField() {
			return (Field) it.next();
		}
	}

	/** Fields under an element name: the parameter lists, structures and the columns of tables. */
	public static abstract class Record {
		protected final String tag;
		protected final List fields = new ArrayList();

		Record(String tag) {
			this.tag = tag;
		}

		public FieldIterator fields() {
			return new FieldIterator(fields);
		}

		public int getFieldCount() {
			return fields.size();
		}

		public Field getField(String name) {
			for (Iterator it = fields.iterator(); it.hasNext();) {
				Field f = (Field) it.next();
				if (f.name.equals(name))
					return f;
			}
			throw new Exception("JCO_ERROR_FIELD_NOT_FOUND: " + name + " is not a member of " + tag);
		}

		public String getString(String name) {
			return getField(name).getString();
		}

		public void setValue(String value, String name) {
			Field f = getField(name);
			if (f.record != null)
				throw new Exception("JCO_ERROR_CONVERSION: " + name + " takes no text");
			f.value = value;
		}

		public Table getTable(String name) {
			return getField(name).getTable();
		}

		public Structure getStructure(String name) {
			return getField(name).getStructure();
		}

		public String toXML() {
			StringBuffer sb = new StringBuffer("<").append(tag).append('>');
			for (Iterator it = fields.iterator(); it.hasNext();)
				((Field) it.next()).toXML(sb);
			return sb.append("</").append(tag).append('>').toString();
		}

		/** Sets the fields named by the child elements of the document element; others are ignored. */
		public void fromXML(String xml) {
			try {
				fromXML(DocumentHelper.parseText(xml).getRootElement());
			} catch (org.dom4j.DocumentException e) {
				throw new Exception("JCO_ERROR_XML_PARSER: " + e.getMessage());
			}
		}

		void fromXML(Element e) {
			for (Iterator it = e.elements().iterator(); it.hasNext();) {
				Element child = (Element) it.next();
				for (Iterator f = fields.iterator(); f.hasNext();) {
					Field field = (Field) f.next();
					if (field.name.equals(child.getName()))
						field.fromXML(child);
				}
			}
		}
	}

	public static class ParameterList extends Record {
		ParameterList(String tag, List defs) {
			super(tag);
			for (Iterator it = defs.iterator(); it.hasNext();)
				fields.add(new Field((Element) it.next(), "TABLES".equals(tag)));
		}
	}

	public static class Structure extends Record {
		Structure(Element def) {
			super(def.attributeValue("name"));
			for (Iterator it = def.elements("field").iterator(); it.hasNext();)
				fields.add(new Field((Element) it.next(), false));
		}
	}

	/** Rows of the columns its fields name; fields() gives the columns. */
	public static class Table extends Structure {
		private final List rows = new ArrayList();

		Table(Element def) {
			super(def);
		}

		public int getNumRows() {
			return rows.size();
		}

		public String toXML() {
			StringBuffer sb = new StringBuffer("<").append(tag).append('>');
			for (Iterator r = rows.iterator(); r.hasNext();) {
				Map row = (Map) r.next();
				sb.append("<item>");
				for (Iterator it = row.entrySet().iterator(); it.hasNext();) {
					Map.Entry e = (Map.Entry) it.next();
					sb.append('<').append(e.getKey()).append('>').append(escape((String) e.getValue())).append("</")
							.append(e.getKey()).append('>');
				}
				sb.append("</item>");
			}
			return sb.append("</").append(tag).append('>').toString();
		}

		/** Replaces the rows by the item elements of the document element. */
		void fromXML(Element e) {
			rows.clear();
			for (Iterator it = e.elements("item").iterator(); it.hasNext();) {
				Element item = (Element) it.next();
				Map row = new LinkedHashMap();
				for (Iterator f = fields.iterator(); f.hasNext();) {
					String column = ((Field) f.next()).name;
					row.put(column, item.elementText(column) == null ? "" : item.elementText(column));
				}
				rows.add(row);
			}
		}
	}

	public static class Function {
		private final String name;
		private final ParameterList imports, exports, tables;

		Function(Element def) {
			name = def.attributeValue("name");
			imports = list("INPUT", def.elements("import"));
			exports = list("OUTPUT", def.elements("export"));
			tables = list("TABLES", def.elements("table"));
		}

		private static ParameterList list(String tag, List defs) {
			return defs.isEmpty() ? null : new ParameterList(tag, defs);
		}

		public String getName() {
			return name;
		}

		public ParameterList getImportParameterList() {
			return imports;
		}

		public ParameterList getExportParameterList() {
			return exports;
		}

		public ParameterList getTableParameterList() {
			return tables;
		}

		/** @return the imports and tables under the function name, as the logic reads them */
		String inputXML() {
			return "<" + name + ">" + (imports == null ? "" : imports.toXML()) + (tables == null ? "" : tables.toXML()) + "</"
					+ name + ">";
		}

		void output(String xml) {
			Element root;
			try {
				root = DocumentHelper.parseText(xml).getRootElement();
			} catch (org.dom4j.DocumentException e) {
				throw new Exception("RFC_ERROR_SYSTEM_FAILURE: " + name + ": " + e.getMessage());
			}
			if (root.element("OUTPUT") != null && exports != null)
				exports.fromXML(root.element("OUTPUT"));
			if (root.element("TABLES") != null && tables != null)
				tables.fromXML(root.element("TABLES"));
		}

		public String toString() {
			return name + inputXML();
		}
	}

	public static class Request {
	}

	public static class Response {
	}

	/** Runs in the caller's thread what the gateway hands it; start registers it under jco.server.progid. */
	public static class Server {
		public static final int STATE_STOPPED = 1, STATE_STARTED = 2, STATE_LISTENING = 8;

		private final Properties properties;
		private int state = STATE_STOPPED;

		/**
		 * The repository is ignored: JCo's server looks up the metadata of each incoming function
		 * in it, while here the caller's Function object is passed on as it is.
		 */
		public Server(Properties properties, IRepository repository) {
			this.properties = properties;
		}

		public String getProgID() {
			return properties.getProperty("jco.server.progid");
		}

		public int getState() {
			return state;
		}

		public void start() {
			if (getProgID() == null)
				throw new Exception("JCO_ERROR_SERVER_STARTUP: jco.server.progid is missing");
			SAPSystem.register(getProgID(), this);
			int old = state;
			state = STATE_STARTED | STATE_LISTENING;
			for (Iterator it = stateListeners.iterator(); it.hasNext();)
				((ServerStateChangedListener) it.next()).serverStateChangeOccurred(this, old, state);
		}

		protected void handleRequest(Function function) throws java.lang.Exception {
		}

		protected void handleRequest(Request request, Response response) throws java.lang.Exception {
		}

		protected boolean onCheckTID(String tid) {
			return true;
		}

		protected void onConfirmTID(String tid) {
		}

		protected void onCommit(String tid) {
		}

		protected void onRollback(String tid) {
		}

		/** A unit of work of a call. */
		protected interface Work {
			void run() throws java.lang.Exception;
		}

		/**
		 * Runs the work; with a TID as tRFC: only when onCheckTID allows it, then onCommit, or
		 * onRollback on failure. A failure goes to the listeners and back to the caller.
		 */
		protected synchronized void transact(String tid, Work work) {
			try {
				if (tid != null && !onCheckTID(tid))
					return;
				work.run();
				if (tid != null)
					onCommit(tid);
			} catch (Error e) {
				for (Iterator it = errorListeners.iterator(); it.hasNext();)
					((ServerErrorListener) it.next()).serverErrorOccurred(this, e);
				throw new Exception("RFC_ERROR_SYSTEM_FAILURE: " + e);
			} catch (java.lang.Exception e) {
				if (tid != null)
					onRollback(tid);
				for (Iterator it = exceptionListeners.iterator(); it.hasNext();)
					((ServerExceptionListener) it.next()).serverExceptionOccurred(this, e);
				throw new Exception("RFC_ERROR_SYSTEM_FAILURE: " + e.getMessage());
			}
		}

		void call(final Function function, String tid) {
			transact(tid, new Work() {
				public void run() throws java.lang.Exception {
					handleRequest(function);
				}
			});
		}

		synchronized void confirm(String tid) {
			onConfirmTID(tid);
		}
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
