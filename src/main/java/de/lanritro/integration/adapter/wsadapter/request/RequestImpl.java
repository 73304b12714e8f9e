/*
 * Request implementation that collects what InputHandler reads from one request element: endpoint,
 * operation name, credentials, escape character, ordered arguments and per-request type mappings.
 * execute parses the operation name into its overload parts and passes everything to
 * RequestExecutor.invokeMethod as a SOAP call without a port name.
 */
package de.lanritro.integration.adapter.wsadapter.request;

import de.lanritro.integration.adapter.wsadapter.WSAdapterException;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.wsdl.WSDLException;

import org.apache.commons.httpclient.HttpException;
import org.apache.wsif.WSIFException;

/**
 * Implementation of Request interface.
 */
public class RequestImpl implements Request {	
	private String id;
	private String wsdlURI;
	private String operationName;	
	/**
	 * Arguments bind to WSDL input parts by position, so their order matters.
	 */
	private List arguments = new Vector();
	private String login;
	private String pwd;
	/**
	 * Each request has its own mappings, so map elements of one request do not affect another.
	 */
	private TypeMappingRepository classes = new TypeMappingRepository();
	private String escapeChar;
	
	/**
	 * Class consturctor parametrized.
	 * @param id  id to assign to the instance.
	 */
	public RequestImpl(String id) {
		this.id = id;
	}
	
	
	public void setWSDL(String wsdlURI) {
		// A null value is rejected at once, so a missing attribute fails during parsing rather
		// than at execution.
		if(wsdlURI==null) throw new NullPointerException("wsdlURI is null.");
		this.wsdlURI = wsdlURI;
	}

	public void setOperationName(String operationName) {
		if(operationName==null) throw new NullPointerException("operationName is null.");
		this.operationName = operationName;
	}

	public void addArgument(Object arg) {
		arguments.add(arg);
	}
	
	public Map execute() throws WSIFException, WSDLException, UnabletoLoadClassException, HttpException, IOException, WSAdapterException {
		// The name is split again on every call, with the escape character as it is at that
		// moment.
		OverloadedMethodSupport methodnameparser = new OverloadedMethodSupport(operationName, escapeChar);
		// A null port name lets WSIF choose the port type and the default port.
		return RequestExecutor
			.invokeMethod(login, pwd, wsdlURI, methodnameparser.getMethodName(), methodnameparser.getInputMsg(),
					methodnameparser.getOutputMsg(), null, "soap", arguments, classes);
	}

	public String getId() {
		return id;
	}


	/**
	 * Registers the class (or an array of it, if collectionType is "array")
	 * for the given namespace and name.
	 * @param ns  namespace URI.
	 * @param name  local name.
	 * @param className  full classname to load.
	 * @param collectionType  "array" to map an array of the class.
	 * @throws ClassNotFoundException 
	 */
	public void setTypeMapping(String ns, String name, String className, String collectionType) throws ClassNotFoundException {
		if(collectionType!=null && collectionType.equalsIgnoreCase("array")) {
			// A zero-length array instance yields the array class, so className "java.lang.String"
			// with collection "array" maps String[].
			classes.addType(ns, name, Array.newInstance(Class.forName(className),0).getClass());
		}else {
			classes.addType(ns, name, Class.forName(className));
		}
	}

	/**
	 * login, pwd and escapeChar accept null; a null login means no credentials are sent with the
	 * call.
	 */
	public void setLogin(String login) {
		this.login = login;		
	}
	
	public void setPwd(String pwd) {
		this.pwd = pwd;		
	}


	public void setEscapeChar(String escapeChar) {
		this.escapeChar = escapeChar;		
	}

}
