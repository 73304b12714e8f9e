package de.lanritro.integration.adapter.wsadapter.request;

import de.lanritro.integration.adapter.wsadapter.WSAdapterException;

import java.io.IOException;
import java.util.Map;

import javax.wsdl.WSDLException;

import org.apache.commons.httpclient.HttpException;
import org.apache.wsif.WSIFException;

/**
 * Defines requests for calling to a web service.
 */
public interface Request {	

	/**
	 * Lets the user overwrite WSDL location.
	 * @param wsdlURI  a valid (and resolvable) URI
	 *  to obtain the corresponding WSDL definition.
	 */
	public void setWSDL(String wsdlURI);			

	/**
	 * Define operation name invocation to use with the 
	 * requested web service.
	 * @param operationName  a String with the operation 
	 * name to be invoked.
	 */
	public void setOperationName(String operationName);		
	
	/**
	 * Defines the operation argument to call to the web 
	 * service with. Every operation argument has to be 
	 * added and the datatype is automatically obtained from 
	 * the WSDL definition.
	 * @param arg  argument to the web service invocation.
	 */
	public void addArgument(Object arg);
	
	/**
	 * Obtains the id requested previously.
	 * @return a String object with the id 
	 * or null if is not previously declared.
	 */
	public String getId();

	/**
	 * Invocates a web service request.
	 * @return map associating the output part names with their corresponding 
	 * web service invocation results.
	 * @throws WSIFException
	 * @throws WSAdapterException 
	 * @throws WSDLException 
	 * @throws UnabletoLoadClassException 
	 * @throws HttpException 
	 * @throws IOException 
	 */
	public Map execute() throws WSIFException, WSAdapterException, WSDLException, UnabletoLoadClassException, HttpException, IOException;
	
	/**
	 * Set the datatypes that should be mapped in the ws invocation (bidirectional)
	 * @param ns  namespace URI of the Java mapped class.
	 * @param name  QName of the Java mapped class.
	 * @param className  full classname of datatype to be used in request.
	 * @param collectionType  used to modify the behavior of map definition as an array definition.
	 * @throws ClassNotFoundException  if lookup for the class to load fails.
	 */
	public void setTypeMapping(String ns, String name, String className, String collectionType) throws ClassNotFoundException;
	

	/**
	 * Define login name for this request
	 * @param login  login name.
	 */
	public void setLogin(String login);
	
	/**
	 * Define password for this request
	 * @param pwd  password.
	 */
	public void setPwd(String pwd);
	
	/**
	 * Defines the character that shall be used a escape between method names
	 * and find method on overloaded web services
	 * @param escapeChar  character to use as escape.
	 */
	public void setEscapeChar(String escapeChar);
}
