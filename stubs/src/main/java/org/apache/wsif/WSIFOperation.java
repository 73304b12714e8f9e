/* Stand-in for org.apache.wsif.WSIFOperation of Apache WSIF (dynamic WSDL invocation), which no Maven registry serves: a small working replacement on Axis 1.4 and wsdl4j holding only the members the project calls. */
package org.apache.wsif;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.wsdl.BindingOperation;
import javax.wsdl.Part;
import javax.wsdl.Port;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.encoding.ser.ArrayDeserializerFactory;
import org.apache.axis.encoding.ser.ArraySerializerFactory;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.wsif.base.WSIFDefaultMessage;

/**
 * One operation of a SOAP port, called through an Axis 1.4 Call built from the WSDL binding:
 * endpoint (soap:address), SOAPAction, style, use and namespace (soap:operation, soap:binding,
 * soap:body), the message parts as parameters in their order.
 */
public class WSIFOperation {

	private static final String FAULT_PART = "org.apache.wsif.soap.fault.object";

	private WSIFService service;

	private Port port;

	private BindingOperation operation;

	private WSIFMessage context;

	WSIFOperation(WSIFService service, Port port, BindingOperation operation) {
		this.service = service;
		this.port = port;
		this.operation = operation;
	}

	/**
	 * The parts org.apache.wsif.http.UserName and org.apache.wsif.http.Password of the context
	 * give the HTTP login of the call.
	 */
	public void setContext(WSIFMessage context) {
		this.context = context;
	}

	public WSIFMessage createInputMessage() {
		return new WSIFDefaultMessage();
	}

	public WSIFMessage createOutputMessage() {
		return new WSIFDefaultMessage();
	}

	public WSIFMessage createFaultMessage() {
		return new WSIFDefaultMessage();
	}

	private static Object find(List elements, Class type) {
		for (Iterator it = elements.iterator(); it.hasNext();) {
			Object element = it.next();
			if (type.isInstance(element)) {
				return element;
			}
		}
		return null;
	}

	/**
	 * Calls the operation with the parts of input; the results go to output by part name.
	 * 
	 * @return false when the service answered with a SOAP fault, which is then the part
	 *         org.apache.wsif.soap.fault.object of fault
	 */
	public boolean executeRequestResponseOperation(WSIFMessage input, WSIFMessage output, WSIFMessage fault) throws WSIFException {
		try {
			Call call = (Call) new org.apache.axis.client.Service().createCall();
			// Only a SOAP port with a soap:address can be called here, whereas WSIF also reaches
			// ports of other bindings, such as Java or EJB ones, through its providers.
			SOAPAddress address = (SOAPAddress) find(port.getExtensibilityElements(), SOAPAddress.class);
			if (address == null) {
				throw new WSIFException("port " + port.getName() + " has no soap:address");
			}
			call.setTargetEndpointAddress(address.getLocationURI());

			SOAPOperation soapOperation = (SOAPOperation) find(operation.getExtensibilityElements(), SOAPOperation.class);
			SOAPBinding soapBinding = (SOAPBinding) find(port.getBinding().getExtensibilityElements(), SOAPBinding.class);
			String style = soapOperation == null ? null : soapOperation.getStyle();
			if (style == null && soapBinding != null) {
				style = soapBinding.getStyle();
			}
			call.setOperationStyle(style == null ? "document" : style);
			if (soapOperation != null && soapOperation.getSoapActionURI() != null) {
				call.setUseSOAPAction(true);
				call.setSOAPActionURI(soapOperation.getSoapActionURI());
			}
			String namespace = service.getDefinition().getTargetNamespace();
			if (operation.getBindingInput() != null) {
				SOAPBody body = (SOAPBody) find(operation.getBindingInput().getExtensibilityElements(), SOAPBody.class);
				if (body != null) {
					call.setOperationUse(body.getUse() == null ? "literal" : body.getUse());
					if (body.getNamespaceURI() != null) {
						namespace = body.getNamespaceURI();
					}
				}
			}
			call.setOperationName(new QName(namespace, operation.getName()));

			for (Iterator it = service.getTypeMap().entrySet().iterator(); it.hasNext();) {
				Map.Entry mapping = (Map.Entry) it.next();
				Class type = (Class) mapping.getValue();
				QName xmlType = (QName) mapping.getKey();
				if (type.isArray()) {
					call.registerTypeMapping(type, xmlType, new ArraySerializerFactory(), new ArrayDeserializerFactory());
				} else {
					call.registerTypeMapping(type, xmlType, new BeanSerializerFactory(type, xmlType), new BeanDeserializerFactory(type, xmlType));
				}
			}

			if (context != null) {
				try {
					call.setUsername((String) context.getObjectPart("org.apache.wsif.http.UserName"));
					call.setPassword((String) context.getObjectPart("org.apache.wsif.http.Password"));
				} catch (WSIFException e) {
					// no login in the context
				}
			}

			List inParts = operation.getOperation().getInput() == null ? null
					: operation.getOperation().getInput().getMessage().getOrderedParts(null);
			Object[] args = new Object[inParts == null ? 0 : inParts.size()];
			for (int i = 0; i < args.length; i++) {
				Part part = (Part) inParts.get(i);
				call.addParameter(part.getName(), typeOf(part), ParameterMode.IN);
				args[i] = input.getObjectPart(part.getName());
			}
			List outParts = operation.getOperation().getOutput() == null ? null
					: operation.getOperation().getOutput().getMessage().getOrderedParts(null);
			if (outParts == null || outParts.isEmpty()) {
				call.setReturnType(org.apache.axis.encoding.XMLType.AXIS_VOID);
			} else {
				call.setReturnType(typeOf((Part) outParts.get(0)));
				for (int i = 1; i < outParts.size(); i++) {
					Part part = (Part) outParts.get(i);
					call.addParameter(part.getName(), typeOf(part), ParameterMode.OUT);
				}
			}

			Object result;
			try {
				result = call.invoke(args);
			} catch (AxisFault e) {
				fault.setObjectPart(FAULT_PART, e);
				return false;
			}
			if (outParts != null && !outParts.isEmpty()) {
				output.setObjectPart(((Part) outParts.get(0)).getName(), result);
				Map outParams = call.getOutputParams();
				for (Iterator it = outParams.entrySet().iterator(); it.hasNext();) {
					Map.Entry value = (Map.Entry) it.next();
					output.setObjectPart(((QName) value.getKey()).getLocalPart(), value.getValue());
				}
			}
			return true;
		} catch (WSIFException e) {
			throw e;
		} catch (Exception e) {
			throw new WSIFException(operation.getName() + ": " + e.getMessage(), e);
		}
	}

	private static QName typeOf(Part part) {
		return part.getTypeName() != null ? part.getTypeName() : part.getElementName();
	}
}
