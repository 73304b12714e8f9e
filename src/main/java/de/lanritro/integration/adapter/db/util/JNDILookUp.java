/*
 * Looks up JNDI objects through an InitialContext created lazily on the first lookup, from the
 * collected properties if there are any, else from the default environment.
 */
package de.lanritro.integration.adapter.db.util;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class JNDILookUp {
	private Hashtable<String, String> props = new Hashtable<String, String>();

	private Context ctx = null;

	public JNDILookUp() {

	}

	public JNDILookUp(Hashtable<String, String> map) {
		props = map;
	}

	public void addProperty(String key, String value) {
		// Once the context exists, new properties are silently ignored, so every property must be
		// added before the first lookup.
		if (ctx == null)
			props.put(key, value);
	}

	public Object lookup(String id) throws NamingException {
		if (ctx == null) {
			// A null or empty map falls back to the no-argument InitialContext.
			if (props != null && !props.isEmpty())
				ctx = new InitialContext(props);
			else
				ctx = new InitialContext();
		}

		Object obj = ctx.lookup(id);
		return obj;
	}
}
