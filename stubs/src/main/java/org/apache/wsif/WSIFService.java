/* Stand-in for org.apache.wsif.WSIFService of Apache WSIF (dynamic WSDL invocation), which no Maven registry serves: a small working replacement on Axis 1.4 and wsdl4j holding only the members the project calls. */
package org.apache.wsif;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.PortType;
import javax.wsdl.Service;
import javax.xml.namespace.QName;

/**
 * A WSDL service restricted to one port type, with the Java classes mapped to its XML types.
 */
public class WSIFService {

	private Definition definition;

	private Service service;

	private PortType portType;

	/** XML type (QName) to Java class */
	private Map typeMap = new HashMap();

	WSIFService(Definition definition, Service service, PortType portType) {
		this.definition = definition;
		this.service = service;
		this.portType = portType;
	}

	public void mapType(QName xmlType, Class javaType) {
		typeMap.put(xmlType, javaType);
	}

	Map getTypeMap() {
		return typeMap;
	}

	Definition getDefinition() {
		return definition;
	}

	/**
	 * @return the first port of the service that binds the port type
	 */
	public WSIFPort getPort() throws WSIFException {
		for (Iterator it = service.getPorts().values().iterator(); it.hasNext();) {
			Port port = (Port) it.next();
			if (port.getBinding() != null && port.getBinding().getPortType() != null
					&& portType.getQName().equals(port.getBinding().getPortType().getQName())) {
				return new WSIFPort(this, port);
			}
		}
		throw new WSIFException("no port of service " + service.getQName() + " binds " + portType.getQName());
	}

	public WSIFPort getPort(String name) throws WSIFException {
		Port port = service.getPort(name);
		if (port == null) {
			throw new WSIFException("no port " + name + " in service " + service.getQName());
		}
		return new WSIFPort(this, port);
	}
}
