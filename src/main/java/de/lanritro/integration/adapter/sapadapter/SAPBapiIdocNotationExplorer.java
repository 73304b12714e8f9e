/*
 * Serves SAP metadata lookups (BAPI tree, BAPI search and reads, IDoc list and reads, empty IDoc
 * and BAPI skeletons) as X4Documents. Most public methods set the shared Status to ok, then either
 * send a fixed request document loaded from this package's classpath folder (callSap) or pass the
 * caller's document through an input stylesheet, send it, and pass the answer through an output
 * stylesheet (mappedSapCall). JCo connection properties are rebuilt on every call from the nested
 * Configuration. Failures are logged, set Status to error and yield null, except in
 * doCreateEmptyBapi, which returns an error document. init must run before any do method, because
 * status is assigned only there.
 */
package de.lanritro.integration.adapter.sapadapter;

import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.JCO;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.util.X4XMLReaderFactory;
import de.lanritro.integration.util.config.X4ConfigFactory;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.io.DOMReader;
import org.dom4j.io.DOMWriter;
import org.dom4j.io.SAXReader;

public class SAPBapiIdocNotationExplorer implements Adapter {
	/**
	 * Bean for the connection settings, filled through the setters; language defaults to "DE" and
	 * systemType to "3".
	 */
	public static class Configuration {
		private String client;
		private String language = "DE";
		private String password;
		private String propertyFile;
		private String routerString;
		private String systemNumber;
		private String systemType = "3";
		private String user;

		public String getClient() {
			return client;
		}

		public String getLanguage() {
			return language;
		}

		public String getPassword() {
			return password;
		}

		public String getPropertyFile() {
			return propertyFile;
		}

		public String getRouterString() {
			return routerString;
		}

		/**
		 * Loads base entries from a property file first, then overlays each non-empty setter
		 * value, so explicit settings win: if the file holds jco.client.user=A and setUser("B")
		 * was called, the result holds B.
		 */
		protected Properties getSAPRequestProperties() {
			Properties properties = new Properties();
			try {
				String propertiesUrl = "";
				// The own propertyFile takes precedence; only when it is null or empty is the URL
				// read from the global configuration.
				if (getPropertyFile() != null && getPropertyFile().length() > 0) {
					propertiesUrl = getPropertyFile();
				}
				else {
					propertiesUrl = X4ConfigFactory.get().getValue("x4.sapadapter.propertiesURL");
				}
				// A null or blank URL skips loading, leaving only the values set below.
				if (propertiesUrl != null && !propertiesUrl.trim().equalsIgnoreCase("")) {
					InputStream propertiesStream = null;
					if (propertiesUrl.startsWith("res://")) {
						propertiesStream = SAPBapiIdocNotationExplorer.class.getClassLoader().getResourceAsStream(
								propertiesUrl.substring("res://".length()));
					}
					else {
						propertiesStream = new URL(propertiesUrl).openStream();
					}
					String propertiesUrlStreamHandler = X4ConfigFactory.get().getValue(
							"x4.sapadapter.streamHandlerClass");
					// When a stream handler class is configured, the stream is wrapped with it
					// before loading.
					if (propertiesUrlStreamHandler != null) {
						propertiesStream = X4ConfigFactory.wrapStreamRequired(propertiesStream,
								propertiesUrlStreamHandler);
					}
					properties.load(propertiesStream);
				}
			}
			catch (IOException e) {
				logger.error(e);
				e.printStackTrace();
			}

			// Set after loading, so a property file cannot override it.
			properties.setProperty("jco.client.use_sapgui", "0");

			// A null or empty field leaves any value from the file untouched, while "{EMPTY}"
			// overwrites it with an empty string.
			if (getClient() != null && getClient().length() > 0) {
				// the placeholder {EMPTY} stands for an empty value
				String value = getClient();
				if (value.toString().equals("{EMPTY}")) {
					value = new String("");
				}
				properties.setProperty("jco.client.client", value);
			}
			if (getUser() != null && getUser().length() > 0) {
				String value = getUser();
				if (value.toString().equals("{EMPTY}")) {
					value = new String("");
				}
				properties.setProperty("jco.client.user", value);
			}
			if (getPassword() != null && getPassword().length() > 0) {
				String value = getPassword();
				if (value.toString().equals("{EMPTY}")) {
					value = new String("");
				}
				properties.setProperty("jco.client.passwd", value);
			}
			if (getLanguage() != null && getLanguage().length() > 0) {
				String value = getLanguage();
				if (value.toString().equals("{EMPTY}")) {
					value = new String("");
				}
				properties.setProperty("jco.client.lang", value);
			}
			if (getSystemNumber() != null && getSystemNumber().length() > 0) {
				String value = getSystemNumber();
				if (value.toString().equals("{EMPTY}")) {
					value = new String("");
				}
				properties.setProperty("jco.client.sysnr", value);
			}
			if (getRouterString() != null && getRouterString().length() > 0) {
				String value = getRouterString();
				if (value.toString().equals("{EMPTY}")) {
					value = new String("");
				}
				// The router string is written to jco.client.ashost.
				properties.setProperty("jco.client.ashost", value);
			}
			if (getSystemType() != null && getSystemType().length() > 0) {
				String value = getSystemType();
				if (value.toString().equals("{EMPTY}")) {
					value = new String("");
				}
				properties.setProperty("jco.client.type", value);
			}
			return properties;
		}

		public String getSystemNumber() {
			return systemNumber;
		}

		public String getSystemType() {
			return systemType;
		}

		public String getUser() {
			return user;
		}

		public void setClient(String client) {
			this.client = client;
		}

		public void setLanguage(String language) {
			this.language = language;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		public void setPropertyFile(String propertyFile) {
			this.propertyFile = propertyFile;
		}

		public void setRouterString(String routerString) {
			this.routerString = routerString;
		}

		public void setSystemNumber(String systemNumber) {
			this.systemNumber = systemNumber;
		}

		public void setSystemType(String systemType) {
			this.systemType = systemType;
		}

		public void setUser(String user) {
			this.user = user;
		}
	}

	/**
	 * Used with resourceBase to read the .xml request templates and .xsl stylesheets that sit next
	 * to this class.
	 */
	private static final ClassLoader classloader = SAPBapiIdocNotationExplorer.class.getClassLoader();
	private static final Logger logger = Logger.getLogger(SAPBapiIdocNotationExplorer.class);
	private static final String resourceBase;

	static {
		// Gives the package as a path with a trailing slash, e.g.
		// "de/lanritro/integration/adapter/sapadapter/", so resource names can be appended
		// directly.
		String packagePath = SAPBapiIdocNotationExplorer.class.getName();
		// Cutting after the last dot keeps the trailing dot, which the replace then turns into the
		// trailing slash.
		packagePath = packagePath.substring(0, packagePath.lastIndexOf(".") + 1);
		packagePath = packagePath.replace('.', '/');
		resourceBase = packagePath;
	}

	@Override
	public void cleanup() throws AdapterException {
	}

	/**
	 * The input is ignored; the request comes from BapiTree.xml and the answer is shaped by
	 * BapiTree.xsl.
	 */
	public X4Document doGetBapiTree(X4Document input) {
		status.setOk();
		return callSap("BapiTree");
	}

	public X4Document doSearchForBapis(X4Document input) {
		status.setOk();
		return mappedSapCall(input, "SearchBapis");
	}

	public X4Document doGetIdocList(X4Document input) {
		status.setOk();
		return callSap("IdocList");
	}

	public X4Document doCreateEmptyIdoc(X4Document input) {
		status.setOk();
		return mappedSapCall(input, "EmptyIdoc");
	}

	/**
	 * Returns the input unchanged.
	 */
	public X4Document doNothing(X4Document input) {
		status.setOk();
		return input;
	}

	public X4Document doReadBapi(X4Document input) {
		status.setOk();
		return mappedSapCall(input, "ReadBapi");
	}

	public X4Document doReadIdoc(X4Document input) {
		status.setOk();
		return mappedSapCall(input, "ReadIdoc");
	}

	/**
	 * Builds a skeleton call document for the BAPI named in the input: import parameters go under
	 * input, export parameters under output, and each table gets one item with an empty element
	 * per column. For a table RETURN with fields TYPE and MESSAGE this yields <RETURN><item><TYPE
	 * /><MESSAGE /></item></RETURN>.
	 */
	public X4Document doCreateEmptyBapi(X4Document input) {
		JCO.Client connection = null;
		try {
			Document document = input.getAsDocument();
			// The input's root element must be Bapiname; if it is missing, the resulting exception
			// takes the error branch.
			String strBAPIname = document.selectSingleNode("/Bapiname").getText();
			// name der BApi

			connection = JCO.createClient(configuration.getSAPRequestProperties());

			JCO.Repository repository = new JCO.Repository("X4", connection);

			// The template lookup on the next line goes through this repository, which is bound to
			// the connection, so it has to be connected first.
			connection.connect();
			// The name is uppercased only for the lookup; the name attribute below keeps the
			// caller's spelling.
			IFunctionTemplate functionTemplate = repository.getFunctionTemplate(strBAPIname.toUpperCase());

			JCO.Function function = functionTemplate.getFunction();

			StringBuffer sdoc = new StringBuffer(2048);
			sdoc.append("<X4SAP><bapicall name=\"");
			sdoc.append(strBAPIname).append("\">");

			sdoc.append("<input>");
			if (function.getImportParameterList() != null)
				sdoc.append(function.getImportParameterList().toXML());
			sdoc.append("</input>");

			sdoc.append("<output>");
			if (function.getExportParameterList() != null)
				sdoc.append(function.getExportParameterList().toXML());
			sdoc.append("</output>");

			sdoc.append("<table>");

			if (function.getTableParameterList() != null) {
				JCO.ParameterList tables = function.getTableParameterList();

				sdoc.append("<TABLES>");
				JCO.FieldIterator iter = tables.fields();
				while (iter.hasNextFields()) {
					JCO.Field element = iter.nextField();
					sdoc.append("<").append(element.getName()).append(">");
					sdoc.append("<item>");

					JCO.FieldIterator tabiter = element.getTable().fields();
					while (tabiter.hasNextFields()) {
						JCO.Field tabElement = tabiter.nextField();
						sdoc.append("<").append(tabElement.getName().toString()).append(" />");
					}
					sdoc.append("</item>");

					sdoc.append("</").append(element.getName()).append(">");
				}
				sdoc.append("</TABLES>");
			}
			sdoc.append("</table>");
			sdoc.append("</bapicall></X4SAP>");

			Document bapicall = DocumentHelper.parseText(sdoc.toString());

			return X4DocumentFactory.createX4Document(bapicall);
		}
		catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
			status.setError();
			return X4DocumentFactory.createX4Document("Error finding BAPI", "UTF-8", null);
		}
		finally {
			// Runs on both the success and the error path, so the direct connection is always
			// disconnected.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	public Object getConfigurationBean() {
		return configuration;
	}

	private final Configuration configuration = new Configuration();

	/**
	 * The adapter id is not kept; only the status is stored for later calls.
	 */
	public void init(Status status, long adapterId) throws AdapterException {
		this.status = status;
	}

	private Status status;

	/**
	 * Sends the fixed request filebase.xml to SAP and transforms the answer with filebase.xsl;
	 * "IdocList" uses IdocList.xml and IdocList.xsl.
	 */
	private X4Document callSap(String filebase) {
		status.setOk();

		Document sapResult = null;
		try {
			Document doc = loadAsDocument(filebase + ".xml");
			RequestExecutor request = new RequestExecutor(configuration.getSAPRequestProperties());
			sapResult = request.execute(doc);
		}
		catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
			status.setError();
			return null;
		}

		try {
			org.w3c.dom.Document transformeddoc = transform(convertToW3C(sapResult),
					loadAsStream(filebase + ".xsl"));
			// A null result means transform already logged the problem and set the error status.
			if (transformeddoc == null) {
				return null;
			}
			return X4DocumentFactory.createX4Document(convertFromW3C(transformeddoc));
		}
		catch (DocumentException e) {
			e.printStackTrace();
			logger.error(e);
			status.setError();
			return null;
		}
	}

	private Document convertFromW3C(org.w3c.dom.Document input) {
		DOMReader reader = new DOMReader();
		Document dom = reader.read(input);
		return dom;
	}

	private org.w3c.dom.Document convertToW3C(Document input) throws DocumentException {
		DOMWriter writer = new DOMWriter();
		org.w3c.dom.Document dom = writer.write(input);
		return dom;
	}

	private Document loadAsDocument(String name) throws DocumentException {
		SAXReader sx = X4XMLReaderFactory.createSAXReader();
		return sx.read(loadAsStream(name));
	}

	/**
	 * Yields null when no resource of that name exists under resourceBase.
	 */
	private InputStream loadAsStream(String name) {
		return classloader.getResourceAsStream(resourceBase + name);
	}

	/**
	 * ermöglicht es über eine gemappte Schnittstelle die Rückgaben von SAP zu
	 * erhalten.<br/>
	 * Input wird in das SAP-Format gemappt<br/>
	 * Output wird aus dem SAP-Format gemappt
	 */
	private X4Document mappedSapCall(X4Document input, String filebase) {
		status.setOk();
		org.w3c.dom.Document inputDoc;
		try {
			inputDoc = convertToW3C(input.getAsDocument());
		}
		catch (DocumentException e) {
			e.printStackTrace();
			logger.error(e);
			status.setError();
			return null;
		}
		// The stylesheet name is built from filebase, so "ReadBapi" uses ReadBapiInputMap.xsl here
		// and ReadBapiOutputMap.xsl for the answer.
		org.w3c.dom.Document sapCall = transform(inputDoc,
				loadAsStream(filebase + "InputMap.xsl"));
		Document sapResult;
		try {
			// A fresh executor is created for each call from freshly built connection properties.
			RequestExecutor request = new RequestExecutor(configuration.getSAPRequestProperties());
			sapResult = request.execute(convertFromW3C(sapCall));
		}
		catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
			status.setError();
			return null;
		}
		org.w3c.dom.Document almostReady;
		try {
			almostReady = convertToW3C(sapResult);
		}
		catch (DocumentException e) {
			e.printStackTrace();
			logger.error(e);
			status.setError();
			return null;
		}
		org.w3c.dom.Document result = transform(almostReady, loadAsStream(filebase + "OutputMap.xsl"));
		// A null result means transform already logged the problem and set the error status.
		if (result == null) {
			return null;
		}
		return X4DocumentFactory.createX4Document(convertFromW3C(result));
	}

	/**
	 * Compiles the stylesheet anew on each call; because the DOMResult has no node, the
	 * transformer creates a new document, which getNode returns.
	 */
	private org.w3c.dom.Document transform(org.w3c.dom.Document source, InputStream xslt) {
		DOMResult res = new DOMResult();
		try {
			Source xslSource = new StreamSource(xslt);
			Transformer transformer = TransformerFactory
					.newInstance().newTransformer(xslSource);
			transformer.transform(new DOMSource(source), res);
		}
		catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
			status.setError();
			return null;
		}
		return (org.w3c.dom.Document) res.getNode();
	}

}
