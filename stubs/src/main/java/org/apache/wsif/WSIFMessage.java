/* Stand-in for org.apache.wsif.WSIFMessage of Apache WSIF (dynamic WSDL invocation), which no Maven registry serves: a small working replacement on Axis 1.4 and wsdl4j holding only the members the project calls. */
package org.apache.wsif;

/**
 * The parts of a message by name.
 */
public interface WSIFMessage {

	public void setObjectPart(String name, Object part) throws WSIFException;

	/**
	 * @throws WSIFException when the message has no such part
	 */
	public Object getObjectPart(String name) throws WSIFException;
}
