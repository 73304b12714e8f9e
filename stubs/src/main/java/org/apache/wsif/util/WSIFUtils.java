/* Stand-in for org.apache.wsif.util.WSIFUtils of Apache WSIF (dynamic WSDL invocation), which no Maven registry serves: a small working replacement on Axis 1.4 and wsdl4j holding only the members the project calls. */
package org.apache.wsif.util;

import java.io.StringReader;
import java.util.Iterator;
import java.util.Map;

import javax.wsdl.Definition;
import javax.wsdl.PortType;
import javax.wsdl.Service;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;

import org.apache.wsif.WSIFException;
import org.xml.sax.InputSource;

/**
 * Reading WSDL documents (wsdl4j) and choosing services and port types in them.
 */
public class WSIFUtils {

	private static WSDLReader newReader() throws Exception {
		WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
		reader.setFeature("javax.wsdl.verbose", false);
		return reader;
	}

	public static Definition getDefinitionFromLocation(String contextURL, String location) throws WSIFException {
		try {
			return newReader().readWSDL(contextURL, location);
		} catch (Exception e) {
			throw new WSIFException("unable to read WSDL " + location + ": " + e.getMessage(), e);
		}
	}

	public static Definition getDefinitionFromContent(String contextURL, String content) throws WSIFException {
		try {
			return newReader().readWSDL(contextURL, new InputSource(new StringReader(content)));
		} catch (Exception e) {
			throw new WSIFException("unable to read WSDL: " + e.getMessage(), e);
		}
	}

	/**
	 * @param kind "Service", "PortType" or "Binding"
	 * @return the items of that kind in the definition and its imports, by QName
	 */
	public static Map getAllItems(Definition definition, String kind) throws WSIFException {
		if ("Service".equals(kind)) {
			return definition.getAllServices();
		} else if ("PortType".equals(kind)) {
			return definition.getAllPortTypes();
		} else if ("Binding".equals(kind)) {
			return definition.getAllBindings();
		}
		throw new WSIFException("unknown kind of WSDL item: " + kind);
	}

	/**
	 * The item named by namespace (any when null) and name; without a name, the only item of the
	 * map.
	 */
	private static Object select(Map items, String namespace, String name, String kind) throws WSIFException {
		if (name == null) {
			if (items.size() != 1) {
				throw new WSIFException(items.size() + " " + kind + " items in the WSDL: the name must be given");
			}
			return items.values().iterator().next();
		}
		for (Iterator it = items.entrySet().iterator(); it.hasNext();) {
			Map.Entry item = (Map.Entry) it.next();
			QName qname = (QName) item.getKey();
			if (name.equals(qname.getLocalPart()) && (namespace == null || namespace.equals(qname.getNamespaceURI()))) {
				return item.getValue();
			}
		}
		throw new WSIFException("no " + kind + " " + name + " in the WSDL");
	}

	public static Service selectService(Definition definition, String namespace, String name) throws WSIFException {
		return (Service) select(getAllItems(definition, "Service"), namespace, name, "Service");
	}

	public static PortType selectPortType(Definition definition, String namespace, String name) throws WSIFException {
		return (PortType) select(getAllItems(definition, "PortType"), namespace, name, "PortType");
	}
}
