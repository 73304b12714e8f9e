/* Stand-in for an SAP system (application server and gateway), which can not run here: the in-memory system behind the JCo 2 (com.sap.mw.jco, com.sap.mw.idoc) and JCo 3 (com.sap.conn.jco, com.sap.conn.idoc) stand-ins. Its function modules, IDoc types and logons come from the definition file named by the system property sap.system.definitions (file path or URL). */
package com.sap.standin;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * The definition file:
 * <pre>
 * &lt;system&gt;
 *   &lt;user client="800" name="X4" password="secret"/&gt;   (none: every logon is accepted)
 *   &lt;function name="Z_F" group="ZX4" text="..."&gt;
 *     &lt;import name="A"/&gt; &lt;import name="S"&gt;&lt;field name="F"/&gt;&lt;/import&gt;   (structure)
 *     &lt;export name="B"/&gt; &lt;table name="T"&gt;&lt;field name="C"/&gt;&lt;/table&gt;
 *     &lt;logic&gt;&lt;xsl:stylesheet&gt;...&lt;/xsl:stylesheet&gt;&lt;/logic&gt;
 *   &lt;/function&gt;
 *   &lt;idoc type="ZT" message="ZM" text="..."&gt;&lt;segment name="S" min="1" max="1"&gt;&lt;field name="F"/&gt;...&lt;/segment&gt;&lt;/idoc&gt;
 * &lt;/system&gt;
 * </pre>
 * A call runs the function's logic stylesheet on &lt;NAME&gt;&lt;INPUT/&gt;&lt;TABLES/&gt;&lt;/NAME&gt; (the
 * parameter lists as JCo writes them); its &lt;OUTPUT&gt; and &lt;TABLES&gt; children fill the exports
 * and tables. The stylesheet gets the URL of the definition file as parameter "system".
 */
public class SAPSystem {

	public static final String PROPERTY = "sap.system.definitions";

	private static SAPSystem current;

	/** registered RFC servers by program id */
	private static final Map servers = new HashMap();

	/** IDocs the system received, as XML */
	private static final List received = new ArrayList();

	private static int idocNumber = 0;

	private final String location;

	private final Element root;

	private final Map logic = new HashMap();

	private SAPSystem(String location) throws Exception {
		this.location = location;
		URL url = location.indexOf(":/") > 1 ? new URL(location) : new File(location).toURI().toURL();
		Document doc = new SAXReader().read(url);
		root = doc.getRootElement();
		this.url = url.toString();
	}

	private final String url;

	public static synchronized SAPSystem get() {
		String location = System.getProperty(PROPERTY);
		if (location == null)
			throw new IllegalStateException("No SAP system: the system property " + PROPERTY + " names no definition file");
		if (current == null || !current.location.equals(location)) {
			try {
				current = new SAPSystem(location);
			} catch (Exception e) {
				throw new IllegalStateException("SAP system " + location + " can not be read: " + e);
			}
		}
		return current;
	}

	/** @return whether the logon is accepted */
	public boolean logon(String client, String user, String password) {
		List users = root.elements("user");
		if (users.isEmpty())
			return true;
		for (Iterator it = users.iterator(); it.hasNext();) {
			Element u = (Element) it.next();
			if (u.attributeValue("client", "").equals(client) && u.attributeValue("name", "").equalsIgnoreCase(user)
					&& u.attributeValue("password", "").equals(password))
				return true;
		}
		return false;
	}

	/** @return the function definition or null */
	public Element function(String name) {
		return find("function", "name", name);
	}

	/** @return the IDoc type definition or null */
	public Element idocType(String type) {
		return find("idoc", "type", type);
	}

	private Element find(String element, String attribute, String value) {
		for (Iterator it = root.elements(element).iterator(); it.hasNext();) {
			Element e = (Element) it.next();
			if (e.attributeValue(attribute).equals(value))
				return e;
		}
		return null;
	}

	/**
	 * Runs the logic of a function on its input document.
	 *
	 * @return the output document, or null when the function has no logic
	 */
	public String run(String name, String input) throws Exception {
		Element def = function(name);
		Element xsl = def == null ? null : def.element("logic");
		if (xsl == null || xsl.elements().isEmpty())
			return null;
		Transformer transformer;
		synchronized (logic) {
			if (!logic.containsKey(name))
				logic.put(name, TransformerFactory.newInstance().newTemplates(
						new StreamSource(new StringReader(((Element) xsl.elements().get(0)).asXML()))));
			transformer = ((javax.xml.transform.Templates) logic.get(name)).newTransformer();
		}
		transformer.setParameter("system", url);
		StringWriter out = new StringWriter();
		transformer.transform(new StreamSource(new StringReader(input)), new StreamResult(out));
		return out.toString();
	}

	/** A JCo server registers itself under its program id when it starts. */
	public static synchronized void register(String progId, Object server) {
		List list = (List) servers.get(progId);
		if (list == null) {
			list = new ArrayList();
			servers.put(progId, list);
		}
		list.add(server);
	}

	/** @return one of the servers registered under the program id, in turn, or null */
	public static synchronized Object server(String progId) {
		List list = (List) servers.get(progId);
		if (list == null || list.isEmpty())
			return null;
		Object server = list.remove(0);
		list.add(server);
		return server;
	}

	/** @return the number the system gives the next IDoc */
	public static synchronized String nextIDocNumber() {
		String n = "000000000000000" + (++idocNumber);
		return n.substring(n.length() - 16);
	}

	/** Keeps an IDoc sent to the system. */
	public static synchronized void receive(String xml) {
		received.add(xml);
	}

	/** @return the IDocs the system received so far, as XML */
	public static synchronized List getReceivedIDocs() {
		return new ArrayList(received);
	}
}
