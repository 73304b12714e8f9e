/*
 * Loads one web-service definition by name from the XstoreClient collection 0/WebServices. It
 * keeps the service name, its URL part, one Operation per Operation element keyed by name, and
 * WSDL bytes made by an XSLT stylesheet from the same document. The constructor runs init() before
 * building the JMX ObjectName, because that name uses the name and urlPart read there. Through
 * WsServiceMBean it exposes a counter and an in-service flag once registerMBean has been called.
 */
package de.lanritro.integration.starter.wsstarter2;

import de.lanritro.integration.repository.client.XstoreClient;
import de.lanritro.integration.server.Keywords;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.lang.management.ManagementFactory;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.DocumentSource;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

class WsService implements WsServiceMBean {

	private static final String WEB_SERVICES_COLLECTION = "0/WebServices";

	private final String document;
	private String urlPart;
	private String name;
	private byte[] wsdl;
	private boolean inService = true;
	private ObjectName oname;

	/**
	 * AtomicLong, so concurrent incrementCounter calls are not lost, and resetCounter sets it back
	 * to 0.
	 */
	private final AtomicLong counter = new AtomicLong(0);

	Map<String, Operation> operations = new HashMap<String, Operation>();

	public WsService(String xstoreDocumentName) throws IOException,
			DocumentException {
		document = xstoreDocumentName;
		init();
		try {
			// Values with characters ObjectName rejects unquoted, such as a comma or '=' in
			// urlPart, make this throw. The fallback then keys the name by toString().
			oname = new ObjectName("de.lanritro."
					+ Keywords.INSTANCENAME + ".WS2Starter:name=" + name
					+ ",urlPart=" + urlPart);
		} catch (MalformedObjectNameException e) {
			try {
				oname = new ObjectName("de.lanritro."
						+ Keywords.INSTANCENAME + ".WS2Starter:id="
						+ toString());
			} catch (MalformedObjectNameException e1) {
				// oname stays unset
			}
		}
	}

	private void init() throws IOException, DocumentException {
		XstoreClient xstore = new XstoreClient();
		InputStream is = xstore.selectBinary(WEB_SERVICES_COLLECTION, document);
		SAXReader reader = new SAXReader();
		// external entities resolve to nothing
		reader.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		Document doc = reader.read(is);
		is.close();
		Element root = doc.getRootElement();
		urlPart = root.attributeValue("urlpart");
		name = root.attributeValue("name");

		operations.clear();
		// A later Operation with the same name replaces an earlier one in the map.
		List<Element> ops = root.elements("Operation");
		for (Element element : ops) {
			Operation op = new Operation();
			op.name = element.attributeValue("name");

			Element x4 = element.element("X4");
			if (x4 != null) {
				op.x4User = x4.attributeValue("user");
				op.x4Process = x4.attributeValue("process");
			}
			// faultlevel is only read from an X4 element; without one, or without the attribute,
			// it stays -1. A non-numeric value throws NumberFormatException out of the
			// constructor.
			String faultLevelString = x4 != null ? x4.attributeValue("faultlevel") : null;
			if(faultLevelString!=null){
				op.faultLevel = Integer.parseInt(faultLevelString);
			}
			// Defaults to CONTENT. The type attribute is upper-cased for valueOf, so body selects
			// BODY, and an unknown name throws IllegalArgumentException.
			op.io = IOModel.CONTENT;
			Element io = element.element("IOModel");
			if (io != null) {
				String ioModel = io.attributeValue("type");
				if (ioModel != null) {
					op.io = IOModel.valueOf(ioModel.toUpperCase());
				}
			}
			operations.put(op.name, op);
		}

		createWSDL(doc);
	}

	public void writeWSDL(OutputStream out) throws IOException {
		out.write(wsdl);
	}

	/**
	 * The stylesheet comes from the thread context class loader. Any failure is logged as fatal
	 * and leaves wsdl unset, so writeWSDL has no bytes prepared.
	 */
	private void createWSDL(Document doc) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			InputStream inputStream = Thread.currentThread()
					.getContextClassLoader()
					.getResourceAsStream(
							"de/lanritro/integration/starter/wsstarter2/createWSDL.xsl");
			StreamSource streamSource = new StreamSource(inputStream);
			TransformerFactory transformerFactory = TransformerFactory
					.newInstance();
			Transformer xslt = transformerFactory.newTransformer(streamSource);
			xslt.transform(new DocumentSource(doc), new StreamResult(baos));
			baos.close();
			wsdl = baos.toByteArray();
		} catch (Exception e) {
			WsStarterServlet.logger.fatal("Failed to prepare WSDL for service " + name, e);
		}
	}

	public String getUrlPart() {
		return urlPart;
	}

	public String getName() {
		return name;
	}

	public long getCounter() {
		return counter.get();
	}

	void incrementCounter() {
		counter.incrementAndGet();
	}

	public void resetCounter() {
		counter.set(0);
	}

	public boolean isInService() {
		return inService;
	}

	public void setInService(boolean inService) {
		this.inService = inService;
	}

	/**
	 * unregisterMBean removes the same oname from the same platform server, so it needs a prior
	 * successful registerMBean.
	 */
	public void registerMBean() throws InstanceAlreadyExistsException,
			MBeanRegistrationException, NotCompliantMBeanException {
		MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
		mbs.registerMBean(this, oname);
	}

	public void unregisterMBean() throws InstanceNotFoundException,
			MBeanRegistrationException {
		MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
		mbs.unregisterMBean(oname);
	}
}
