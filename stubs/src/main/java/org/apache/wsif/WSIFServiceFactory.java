/* Stand-in for org.apache.wsif.WSIFServiceFactory of Apache WSIF (dynamic WSDL invocation), which no Maven registry serves: a small working replacement on Axis 1.4 and wsdl4j holding only the members the project calls. */
package org.apache.wsif;

import javax.wsdl.Definition;
import javax.wsdl.PortType;
import javax.wsdl.Service;

public class WSIFServiceFactory {

	public static WSIFServiceFactory newInstance() {
		return new WSIFServiceFactory();
	}

	public WSIFService getService(Definition definition, Service service, PortType portType) throws WSIFException {
		if (service == null || portType == null) {
			throw new WSIFException("service and port type must be given");
		}
		return new WSIFService(definition, service, portType);
	}
}
