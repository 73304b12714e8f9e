/* Stand-in for org.apache.wsif.base.WSIFDefaultMessage of Apache WSIF (dynamic WSDL invocation), which no Maven registry serves: a small working replacement on Axis 1.4 and wsdl4j holding only the members the project calls. */
package org.apache.wsif.base;

import java.util.HashMap;
import java.util.Map;

import org.apache.wsif.WSIFException;
import org.apache.wsif.WSIFMessage;

public class WSIFDefaultMessage implements WSIFMessage {

	private Map parts = new HashMap();

	public void setObjectPart(String name, Object part) {
		parts.put(name, part);
	}

	public Object getObjectPart(String name) throws WSIFException {
		if (!parts.containsKey(name)) {
			throw new WSIFException("no part " + name);
		}
		return parts.get(name);
	}
}
