/* Stand-in for org.apache.wsif.WSIFPort of Apache WSIF (dynamic WSDL invocation), which no Maven registry serves: a small working replacement on Axis 1.4 and wsdl4j holding only the members the project calls. */
package org.apache.wsif;

import javax.wsdl.BindingOperation;
import javax.wsdl.Port;

/**
 * A SOAP port of a service.
 */
public class WSIFPort {

	private WSIFService service;

	private Port port;

	WSIFPort(WSIFService service, Port port) {
		this.service = service;
		this.port = port;
	}

	/**
	 * @param inputName name of the input message, or null when the operation is not overloaded
	 * @param outputName name of the output message, or null
	 */
	public WSIFOperation createOperation(String operationName, String inputName, String outputName) throws WSIFException {
		BindingOperation operation = port.getBinding().getBindingOperation(operationName, inputName, outputName);
		if (operation == null) {
			throw new WSIFException("no operation " + operationName + " in binding " + port.getBinding().getQName());
		}
		return new WSIFOperation(service, port, operation);
	}
}
