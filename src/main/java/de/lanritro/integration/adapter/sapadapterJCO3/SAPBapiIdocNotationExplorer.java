package de.lanritro.integration.adapter.sapadapterJCO3;

import com.sap.conn.jco.JCoContext;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoField;
import com.sap.conn.jco.JCoFieldIterator;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoFunctionTemplate;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoRepository;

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
import java.util.Properties;
import java.util.UUID;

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

/**
 * The
 * JCO SAP Adapter which supports the following operations:
 * List all BAPIs
 * SearchBapis
 * List all Idocs
 * Create empty IDoc
 * Do nothing
 * Read IDoc
 * Read BAPI
 * Create empty BAPI
 *
 *
 */
public class SAPBapiIdocNotationExplorer implements Adapter {

	/**
	 * Connection settings bean. Language defaults to "DE" and system type to "3". The other fields
	 * stay null until set, so they only override the property file when they are given.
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

		protected Properties getSAPRequestProperties() {
			Properties properties = new Properties();
			//load properties from file
			try {
				// A configured property file takes precedence over the global
				// "x4.sapadapter.propertiesURL" setting. If both are null or blank, nothing is
				// loaded and only the overrides below apply.
				String propertiesUrl = "";
				if (this.getPropertyFile() != null && this.getPropertyFile().length() > 0)
					propertiesUrl = this.getPropertyFile();
				else
					propertiesUrl = X4ConfigFactory.get().getValue("x4.sapadapter.propertiesURL");
				if (propertiesUrl != null && !propertiesUrl.trim().equalsIgnoreCase("")) {
					InputStream propertiesStream = null;
					if (propertiesUrl.startsWith("res://"))
						propertiesStream = SAPBapiIdocNotationExplorer.class.getClassLoader().getResourceAsStream(
								propertiesUrl.substring("res://".length()));
					else
						propertiesStream = new URL(propertiesUrl).openStream();
					// If a stream handler class is configured, it wraps the stream before loading,
					// whichever source was used.
					String propertiesUrlStreamHandler = X4ConfigFactory.get().getValue("x4.sapadapter.streamHandlerClass");
					if (propertiesUrlStreamHandler != null)
						propertiesStream = X4ConfigFactory.wrapStreamRequired(propertiesStream,
								propertiesUrlStreamHandler);
					properties.load(propertiesStream);
				}
			} catch (IOException e) {
				// A failed load is only logged, so the method still returns the override values
				// without the file's properties.
				logger.error(e);
				e.printStackTrace();
			}

			// Override with configuration values
			properties.setProperty("jco.client.use_sapgui", "0");
			// Each non-empty bean value overrides the value from the file. The literal "{EMPTY}"
			// forces the property to an empty string, because a null or empty bean value means
			// "keep the file's value".
			if (getClient() != null && getClient().length() > 0) {
				String value = getClient();
				if (value.toString().equals("{EMPTY}"))
					value = new String("");
				properties.setProperty("jco.client.client", value);
			}
			if (getUser() != null && getUser().length() > 0) {
				String value = getUser();
				if (value.toString().equals("{EMPTY}"))
					value = new String("");
				properties.setProperty("jco.client.user", value);
			}
			if (getPassword() != null && getPassword().length() > 0) {
				String value = getPassword();
				if (value.toString().equals("{EMPTY}"))
					value = new String("");
				properties.setProperty("jco.client.passwd", value);
			}
			if (getLanguage() != null && getLanguage().length() > 0) {
				String value = getLanguage();
				if (value.toString().equals("{EMPTY}"))
					value = new String("");
				properties.setProperty("jco.client.lang", value);
			}
			if (getSystemNumber() != null && getSystemNumber().length() > 0) {
				String value = getSystemNumber();
				if (value.toString().equals("{EMPTY}"))
					value = new String("");
				properties.setProperty("jco.client.sysnr", value);
			}
			if (getRouterString() != null && getRouterString().length() > 0) {
				String value = getRouterString();
				if (value.toString().equals("{EMPTY}"))
					value = new String("");
				// The router string is written as the application server host property.
				properties.setProperty("jco.client.ashost", value);
			}
			if (getSystemType() != null && getSystemType().length() > 0) {
				String value = getSystemType();
				if (value.toString().equals("{EMPTY}"))
					value = new String("");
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

	/** The logger. */
	private static final Logger logger = Logger.getLogger(SAPBapiIdocNotationExplorer.class);

	/**
	 * The class loader
	 */
	private static final ClassLoader classloader = SAPBapiIdocNotationExplorer.class.getClassLoader();;
	/** The configuration. */
	private final Configuration configuration = new Configuration();

	/** The resource base. Initialized in static intializer */
	private static final String resourceBase;

	private Status status;
	static {
		// Builds the package path with a trailing slash so resource names can be appended
		// directly. For example,
		// "de.lanritro.integration.adapter.sapadapterJCO3.SAPBapiIdocNotationExplorer" becomes
		// "de/lanritro/integration/adapter/sapadapterJCO3/".
		String path = SAPBapiIdocNotationExplorer.class.getName();
		path = path.substring(0, path.lastIndexOf(".") + 1); //strip the classname of this class
		path = path.replace('.', '/'); //replace dots with file separators
		resourceBase = path;
	}

	public void cleanup() throws AdapterException {

	}

	/**
	 * Gets a tree representation of all available BAPIs.
	 *
	 * @param input empty document
	 *
	 * @return the BAPI Tree
	 */
	public X4Document doGetBapiTree(X4Document input) {
		// Status is reset to ok for each operation. The helpers set it to error on failure.
		status.setOk();
		return callSap("BapiTree");
	}

	public X4Document doSearchForBapis(X4Document input) {
		status.setOk();
		return mappedSapCall(input, "SearchBapis");
	}

	/**
	 * Gets a list of all available IDocs.
	 *
	 * @param input empty document
	 *
	 * @return the IDoc list
	 */
	public X4Document doGetIdocList(X4Document input) {
		status.setOk();
		return callSap("IdocList");
	}

	/**
	 * Creates the empty idocs.
	 *
	 * @param input the input
	 * @return the x4 document
	 */
	public X4Document doCreateEmptyIdoc(X4Document input) {
		status.setOk();
		return mappedSapCall(input, "EmptyIdoc");
	}

	/**
	 * Does nothing.
	 *
	 * @param input the input
	 * @return the x4 document
	 */
	public X4Document doNothing(X4Document input) {
		status.setOk();
		return input;
	}

	/**
	 * Reads a BAPI.
	 *
	 * @param input the input
	 * @return the x4 document
	 */
	public X4Document doReadBapi(X4Document input) {
		status.setOk();
		return mappedSapCall(input, "ReadBapi");
	}

	/**
	 * Reads an IDoc.
	 *
	 * @param input the input
	 * @return the x4 document
	 */
	public X4Document doReadIdoc(X4Document input) {
		status.setOk();
		return mappedSapCall(input, "ReadIdoc");
	}

	/**
	 * Creates an empty Bapi.
	 *
	 * @param input the input
	 * @return the x4 document
	 */
	public X4Document doCreateEmptyBapi(X4Document input) {
		// Expects a root element "Bapiname" holding the function name. A missing node or an
		// unknown function ends in the catch block, which returns the "Error finding BAPI"
		// document.
		try {
			Document document = input.getAsDocument();
			String strBAPIname = document.selectSingleNode("/Bapiname").getText();

			JCoDestination connection = getDestination();

			JCoRepository repository = connection.getRepository();

			JCoContext.begin(connection);
			JCoFunctionTemplate ft;
			try {
				// The function is looked up in upper case, but the name attribute keeps the caller's
				// spelling.
				ft = repository.getFunctionTemplate(strBAPIname.toUpperCase());
			} finally {
				JCoContext.end(connection);
			}
			JCoFunction function = ft.getFunction();

			StringBuffer sdoc = new StringBuffer(2048);
			sdoc.append("<X4SAP><bapicall name=\"");
			sdoc.append(strBAPIname).append("\"><input>");
			// A parameter list is null when the function has none of that kind, and that section
			// is then left empty.
			if (function.getImportParameterList() != null)
				sdoc.append(function.getImportParameterList().toXML());
			sdoc.append("</input><output>");
			if (function.getExportParameterList() != null)
				sdoc.append(function.getExportParameterList().toXML());

			sdoc.append("</output><table>");
			if (function.getTableParameterList() != null) {
				JCoParameterList tables = function.getTableParameterList();

				sdoc.append("<TABLES>");
				//Die verschachtelten Tabellen müssen noch entpackt werden.

				JCoFieldIterator iter = tables.getFieldIterator();
				// Each table gets exactly one item with an empty element per field, so the output
				// serves as a fill-in template.
				while (iter.hasNextField()) {
					JCoField element = iter.nextField();
					sdoc.append("<" + element.getName() + ">");

					sdoc.append("<item>");
					JCoFieldIterator tabiter = element.getTable().getFieldIterator();
					while (tabiter.hasNextField()) {
						JCoField tabElement = tabiter.nextField();
						sdoc.append("<" + tabElement.getName().toString() + " />");
					}
					sdoc.append("</item>");

					sdoc.append("</" + element.getName() + ">");
				}
				sdoc.append("</TABLES>");
			}
			sdoc.append("</table></bapicall></X4SAP>");
			// Element names come straight from the SAP field names, and the assembled text must
			// parse as XML.
			Document bapicall = DocumentHelper.parseText(sdoc.toString());
			return X4DocumentFactory.createX4Document(bapicall);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
			status.setError();
			return X4DocumentFactory.createX4Document("Error finding BAPI", "UTF-8", null);
		}
	}

	public Object getConfigurationBean() {
		return configuration;
	}

	/**
	 * The status must be set here before any do method runs, since every one of them calls
	 * status.setOk().
	 */
	public void init(Status status, long adapterId) throws AdapterException {
		this.status = status;
	}

	/**
	 * Sends the request template "<filebase>.xml" and maps the result with "<filebase>.xsl". For
	 * example, "IdocList" uses IdocList.xml and IdocList.xsl. Returns null with error status on
	 * failure.
	 */
	/**
	 * Creates the JCo destination from a temp file &lt;name&gt;.jcoDestination in the working
	 * directory. The file holds the password, so it is deleted once the destination is looked up,
	 * also when that fails.
	 */
	private JCoDestination getDestination() throws Exception {
		File tempFile = new File(UUID.randomUUID().toString() + System.currentTimeMillis() + "tmp.jcoDestination");
		try {
			FileOutputStream fos = new FileOutputStream(tempFile);
			try {
				configuration.getSAPRequestProperties().store(fos, "temp file - should be deleted");
			} finally {
				fos.close();
			}

			//create JCOdestination from temp file
			return JCoDestinationManager.getDestination(tempFile.getName().split(".jcoDestination")[0]);
		} finally {
			tempFile.delete();
		}
	}

	private X4Document callSap(String filebase) {
		status.setOk();
		Document sapResult = null;
		try {
			//get the xml document that represents a sap call
			Document doc = loadAsDocument(filebase + ".xml");

			JCoDestination connection = getDestination();

			//execute the call
			RequestExecutor request = new RequestExecutor(configuration.getSAPRequestProperties(), connection);
			sapResult = request.execute(doc);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
			status.setError();
			return null;
		}
		// Only conversion errors are caught here. transform handles its own failures by setting
		// the error status and returning null.
		try {
			//map the sap call result to the adapter output document
			org.w3c.dom.Document transformeddoc = transform(convertToW3C(sapResult), loadAsStream(filebase + ".xsl"));
			if (transformeddoc == null)
				return null;
			return X4DocumentFactory.createX4Document(convertFromW3C(transformeddoc));
		} catch (DocumentException e) {
			e.printStackTrace();
			logger.error(e);
			status.setError();
			return null;
		}
	}

	/**
	 * Helper Method for converting from w3c-Document to dom4j Document
	 *
	 * @param input the w3c Document
	 * @return a dom4j Document
	 */
	private Document convertFromW3C(org.w3c.dom.Document input) {
		DOMReader reader = new DOMReader();
		Document dom = reader.read(input);
		return dom;
	}

	/**
	 * Helper method for converting dom4j Document to w3c.dom Document
	 *
	 * @param input the dom4j document
	 * @return a w3c.dom Document
	 * @throws DocumentException
	 */
	private org.w3c.dom.Document convertToW3C(Document input) throws DocumentException {
		//convert dom4j Document to w3c.dom document
		DOMWriter writer = new DOMWriter();
		org.w3c.dom.Document dom = writer.write(input);
		return dom;
	}

	/**
	 * Method for creating a dom4j document form an xml file
	 *
	 * @param name the filename
	 * @return a dom4j document
	 * @throws DocumentException
	 */
	private Document loadAsDocument(String name) throws DocumentException {
		SAXReader sx = X4XMLReaderFactory.createSAXReader();
		return sx.read(loadAsStream(name));
	}

	/**
	 * Method for creating an inputstream from a resource
	 *
	 * @param name the resource name
	 * @return an inputstream for the resource
	 */
	private InputStream loadAsStream(String name) {
		// Resources are resolved inside this class's package. A missing resource gives a null
		// stream.
		return classloader.getResourceAsStream(resourceBase + name);
	}

	/**
	 * Adapter work method for sapcalls that need input and output mapping.
	 *
	 * @param input   the document that is mapped to to the sap call
	 * @param filebase the base name of the files that hold the two xslt documents needed for the mappings
	 * @return the mapped result of this call
	 */
	private X4Document mappedSapCall(X4Document input, String filebase) {
		status.setOk();
		org.w3c.dom.Document inputDoc;
		try {
			inputDoc = convertToW3C(input.getAsDocument());
		} catch (DocumentException e) {
			e.printStackTrace();
			logger.error(e);
			status.setError();
			return null;
		}
		//generate a request from the input document
		org.w3c.dom.Document sapCall = transform(inputDoc, loadAsStream(filebase + "InputMap.xsl"));
		Document sapResult;
		try {
			JCoDestination connection = getDestination();

			//execute the call
			RequestExecutor request = new RequestExecutor(configuration.getSAPRequestProperties(), connection);
			sapResult = request.execute(convertFromW3C(sapCall));
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
			status.setError();
			return null;
		}
		//map the returned sap call into the outputformat of the adapter
		org.w3c.dom.Document almostReady;
		try {
			almostReady = convertToW3C(sapResult);
		} catch (DocumentException e) {
			e.printStackTrace();
			logger.error(e);
			status.setError();
			return null;
		}
		org.w3c.dom.Document result = transform(almostReady, loadAsStream(filebase + "OutputMap.xsl"));
		if (result == null)
			return null;

		//return as a dom4j document
		return X4DocumentFactory.createX4Document(convertFromW3C(result));
	}

	/**
	 * Performs an XSLT transformation on a w3c.dom Document
	 *
	 * @param source The Document
	 * @param xslt a stylesheet
	 * @return the resulting Document
	 */
	private org.w3c.dom.Document transform(org.w3c.dom.Document source, InputStream xslt) {
		DOMResult res = new DOMResult();
		try {
			Source xslSource = new StreamSource(xslt);
			Transformer transformer = TransformerFactory.newInstance().newTransformer(xslSource);
			transformer.transform(new DOMSource(source), res);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
			status.setError();
			return null;
		}
		return (org.w3c.dom.Document) res.getNode();
	}
}
