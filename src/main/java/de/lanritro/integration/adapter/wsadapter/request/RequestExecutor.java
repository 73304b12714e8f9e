/*
 * Calls one request/response operation described by a WSDL document through WSIF and returns the
 * response parts in a map keyed by part name. invokeMethod reads the WSDL with the given
 * credentials and selects the service and port type. It registers the repository's type mappings,
 * resolves the port and operation, and converts the arguments to the input part types. It then
 * executes the call, raises an exception on a SOAP fault, and copies out the output parts.
 * retrieveSignature fills parallel name and type arrays from a message's ordered parts and is used
 * for both the input and output messages.
 */
package de.lanritro.integration.adapter.wsadapter.request;

import de.lanritro.integration.adapter.wsadapter.WSAdapterException;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.util.sax.serializationfw.TypeUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.wsdl.Definition;
import javax.wsdl.Input;
import javax.wsdl.Operation;
import javax.wsdl.Output;
import javax.wsdl.Part;
import javax.wsdl.PortType;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.xml.namespace.QName;

import org.apache.commons.httpclient.HttpException;
import org.apache.log4j.Logger;
import org.apache.wsif.WSIFException;
import org.apache.wsif.WSIFMessage;
import org.apache.wsif.WSIFOperation;
import org.apache.wsif.WSIFPort;
import org.apache.wsif.WSIFService;
import org.apache.wsif.WSIFServiceFactory;
import org.apache.wsif.base.WSIFDefaultMessage;
import org.apache.wsif.util.WSIFUtils;

public class RequestExecutor {
	
	private static final Logger logger = Logger.getLogger(RequestExecutor.class);
	
	/**
	 * Arguments in args are matched to input parts by position, so they must follow the part order
	 * of the input message; arguments for simple types must be Strings.
	 */
	public static HashMap invokeMethod(String login, String pwd, String wsdlLocation, String operationName,
			String inputName, String outputName, String portName, String protocol, List args,
			TypeMappingRepository classes)
		throws WSDLException, UnabletoLoadClassException, HttpException, IOException, WSAdapterException, WSIFException {
		
		// The service namespace and name are never assigned, so the service is selected without a
		// namespace or name filter.
		String serviceNS = null;
		String serviceName = null;
		String portTypeNS = null;
		String portTypeName = null;
		
		Definition def = new WSDLReader().getWSDL(wsdlLocation, login, pwd);
		
		Service service = WSIFUtils.selectService(def, serviceNS, serviceName);
	
		Map portTypes = WSIFUtils.getAllItems(def, "PortType");
	
		// The port type is narrowed only when the WSDL declares several and a portName is given;
		// portName is compared with each port type's local name, and if nothing matches both names
		// stay null.
		if (portTypes.size() > 1 && portName != null) {
			Iterator i = portTypes.keySet().iterator();
			while (i.hasNext()) {
				QName qn = (QName) i.next();
				if (portName.equals(qn.getLocalPart())) {
					portTypeName = qn.getLocalPart();
					portTypeNS = qn.getNamespaceURI();
					break;
				}
			}
		}
	
		//get port type
		PortType portType = WSIFUtils.selectPortType(def, portTypeNS, portTypeName);
	
		WSIFServiceFactory factory = WSIFServiceFactory.newInstance();
		WSIFService dpf = factory.getService(def, service, portType);
		//add typemapping

		Iterator tmit = classes.getTypeMapping().keySet().iterator();
		while(tmit.hasNext()) {
			QName qname = (QName)tmit.next();
			Class cl = (Class)classes.getTypeMapping().get(qname);
			dpf.mapType(qname, cl);
		}	

		// get port
		WSIFPort port = null;
		// With no portName, WSIF picks the port itself.
		if (portName == null) {
			port = dpf.getPort();
		} else {
			port = dpf.getPort(portName);
		}

		// When neither message name is supplied, they are taken from the operation with the
		// requested name; a second operation with the same name raises an exception, because the
		// name alone cannot tell overloads apart.
		if(inputName==null && outputName==null) {
			List operationList = portType.getOperations();
			boolean found = false;
			for (Iterator i = operationList.iterator(); i.hasNext();) {
				Operation op = (Operation) i.next();
				String name = op.getName();
				if (name.equals(operationName)) {
					if(found) {
						throw new WSAdapterException("Operation '"+operationName+"' is overloaded. "+
					"Please specify the operation in the form 'operationName:inputMessageName:outputMesssageName' to distinguish it");
					}
					found = true;
					Input opInput = op.getInput();
					inputName = (opInput.getName() == null) ? null : opInput.getName();
					Output opOutput = op.getOutput();
					outputName = (opOutput.getName() == null) ? null : opOutput.getName();
				}
			}
		}
		logger.debug("Operation: "+operationName+" input: "+inputName+" output: "+outputName);
	
		WSIFOperation operation = port.createOperation(operationName,inputName,outputName);
		
		//Provide login and password just in case they are needed
		if(login!=null) {
			WSIFMessage headers = new WSIFDefaultMessage();
			headers.setObjectPart("org.apache.wsif.http.UserName", login);
			headers.setObjectPart("org.apache.wsif.http.Password", pwd);			
			operation.setContext(headers);
		}

		WSIFMessage input = operation.createInputMessage();
		WSIFMessage output = operation.createOutputMessage();
		WSIFMessage fault = operation.createFaultMessage();
	
		// This second scan matches the name and any given message names, and a null input or
		// output name matches anything; each match sets up the input message and the output part
		// names.
		List operationList = portType.getOperations();
		boolean found = false;
		String[] outNames = new String[0];
		Class outTypes[] = new Class[0];
		
		for (Iterator i = operationList.iterator(); i.hasNext();) {
			Operation op = (Operation) i.next();
			String name = op.getName();
			String opinputName = op.getInput().getName();
			String opoutputName = op.getOutput() == null ? null : op.getOutput().getName();
			//Compare also message name to allow overloaded functions
			if (name.equals(operationName) && (inputName==null || inputName.equals(opinputName)) 
				&& (outputName==null || outputName.equals(opoutputName))) {
		
				Input opInput = op.getInput();
				String[] inNames = new String[0];
				Class inTypes[] = new Class[0];
		
				if (opInput != null) {
					List parts = opInput.getMessage().getOrderedParts(null);
					int count = parts.size();
					inNames = new String[count];
					inTypes = new Class[count];
					retrieveSignature(parts, inNames, inTypes, classes);
				}
	
				// Arguments are paired with inTypes by position: for example, "42" against a part
				// mapped to a simple numeric type is converted by TypeUtils, while a complex
				// object is passed unchanged.
				Iterator it = args.iterator();
				int pos = 0;
				while(it.hasNext()) {
					Object arg = it.next();
					Object value = null;
					Class c = inTypes[pos];
					if(TypeUtils.isSimpleDataType(c)) {
						try {
							value = TypeUtils.getValueforType(c, (String)arg);
						}catch(Exception e) {
							//TODO Catch specific exception for overflow exceptions (x86 number out of range for example)
							if(arg!=null) logger.debug(c+"::"+arg.getClass());
							LogHelper.generalError(e);
							// A conversion failure is logged and rethrown wrapped, so a bad
							// argument stops the call before anything is sent.
							throw new WSAdapterException(e);
						}
					}else {
						value = arg;
					}
					input.setObjectPart(inNames[pos], value);
					pos++;
				}
	
				Output opOutput = op.getOutput();
				if (opOutput != null) {
					List parts = opOutput.getMessage().getOrderedParts(null);
					int count = parts.size();
					outNames = new String[count];
					outTypes = new Class[count];
	
					retrieveSignature(parts, outNames, outTypes, classes);
				}
				found = true;
			}

		}
	
		// If no operation matched the name and message names, nothing is executed.
		if (!found) {
			throw new WSAdapterException("no operation "
					+ operationName + " was found in port type " + portType.getQName());
		}
	
		operation.executeRequestResponseOperation(input, output, fault);
		HashMap map = new HashMap();
		Object faultObject = null;
		
		//Recuperamos los valores obtenidos
		try {			
			// Reading the fault part throws when the response carried no fault, so the exception
			// is ignored and faultObject stays null.
			faultObject = fault.getObjectPart("org.apache.wsif.soap.fault.object");				
		}catch(Exception e) {
			//This exception is thrown as a normal situation
		}
		try {
			// A fault's string form becomes the exception message; it is logged and then rethrown
			// to the caller.
			if(faultObject!=null) throw new WSAdapterException(faultObject!=null?faultObject.toString():"");
		}catch(WSAdapterException e) {
			LogHelper.generalError(e);
			throw e;
		}
		// Keys are the output part names; the map is empty when the operation declares no output.
		for (int pos = 0; pos < outNames.length; pos++) {
			String name = outNames[pos];
			map.put(name, output.getObjectPart(name));
		}
		return map;

	}

	/**
	 * Fills the part names and their mapped types from the given message parts.
	 * @param parts  ordered message parts.
	 * @param names  array receiving the part names.
	 * @param types  array receiving the part types.
	 * @param classes  type mapping repository.
	 * @throws UnabletoLoadClassException 
	 * @throws WSAdapterException  if a part has no type name declared.
	 */
	private static void retrieveSignature(List parts, String[] names, Class[] types, TypeMappingRepository classes) throws UnabletoLoadClassException, WSAdapterException {

		// The loop runs over names.length, which each caller sizes to parts.size().
		for (int i = 0; i < names.length; i++) {
			Part part = (Part) parts.get(i);
			names[i] = part.getName();
			QName partType = part.getTypeName();

			// The part's type name is preferred; its element name is the fallback, and a part with
			// neither is rejected.
			if (partType == null) {
				partType = part.getElementName();
			}

			if (partType == null) {
				throw new WSAdapterException("part " + names[i] + " must have type name declared");
			}

			// The Java class for the part comes from the type mapping repository.
			types[i] = classes.getType(partType);
	}
}	

}
