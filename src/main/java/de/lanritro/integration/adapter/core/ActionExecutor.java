package de.lanritro.integration.adapter.core;

import de.lanritro.integration.util.x4documents.X4Document;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;

public class ActionExecutor {

	// -------------------------------------------
	// static members
	// -------------------------------------------
	private static Logger logger = Logger.getLogger(ActionExecutor.class);

	/**
	 * executes an action
	 * 
	 * @param action
	 *            name of the action (may be null)
	 * @param adapter
	 *            the adapter
	 * @param inputDoc
	 *            input document
	 * 
	 * @return output document
	 * 
	 * @throws AdapterFrameworkException
	 */
	public static X4Document execute(String action, Adapter adapter, X4Document inputDoc) throws AdapterFrameworkException {
		Object res;
		Method method;
		Map map;
		Key key;

		try {
			map = MethodUtils.initMethodMap(adapter);
			// "DEFAULT" is treated exactly like a missing action, so it goes to the fallback
			// lookup instead of looking up a method named after it.
			if ("DEFAULT".equals(action)) {
				action = null;
			}

			method = null;
			// A blank or whitespace-only action takes the same path as null.
			if (action != null && action.trim().length() > 0) {
				// The key for the method lookup is the method name, built
				// from "do" + the action string.
				key = new Key("do" + action);
				method = (Method) map.get(key);
			} else {
				method = getDoMethodWithoutAction(map);
			}

			if (method != null) {
				// call the method
				res = method.invoke(adapter, new Object[] { inputDoc });
			} else {
				// no usable method found
				throw new UnsupportedOperationException("unable to call action method do" + action + ".");
			}

			// The action method must return an X4Document; any other return type fails this cast
			// and is reported as code 200.
			return (X4Document) res;

		} catch (Exception ex) {
			// Every failure ends up here, including the missing-method case and exceptions thrown
			// inside the action. Each is rethrown with reason code 200, and a null action is
			// logged as an empty name.
			if (action == null) {
				action = "";
			}
			logger.error("unable to execute action " + action + ": " + ex.getMessage(), ex);
			throw new AdapterFrameworkException(200, "unable to execute action " + action + ".", ex);
		}

	}

	/**
	 * returns the default method without a method name specified according to
	 * the following rules: getting all methods with an name that startswith
	 * "do". If only one is available, returns this one. if more than one is
	 * available throws an exception If no one is available the method "execute"
	 * will be returned
	 * 
	 * @param map
	 * @return
	 * @throws AdapterException
	 */
	private static Method getDoMethodWithoutAction(Map map) throws AdapterException {
		// Any declared method whose lower-cased name begins with "do" counts as an action. Two or
		// more raise reason code 501, and none falls back to "execute", which may itself be absent
		// and yield null.
		Method rval;
		List l = new Vector();
		Key key;

		// get all do methods
		for (Iterator iter = map.keySet().iterator(); iter.hasNext();) {
			key = (Key) iter.next();
			if (key.getStringifiedKey().startsWith("do")) {
				l.add(map.get(key));
			}
		}

		if (l.size() > 1) {
			throw new AdapterException(501, "unable to locate action method for empty action.");
		} else if (l.size() == 0) {
			rval = (Method) map.get(new Key("execute"));
		} else {
			rval = (Method) l.get(0);
		}

		return rval;
	}
}
