package de.lanritro.integration.adapter.core;

import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.util.sax.deserializationfw.TypeUtils;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Map;

public class MethodUtils {

	/**
	 * build a map with all methods of the object
	 * 
	 * @param object
	 * @return
	 */
	public static Map initMethodMap(Object object) {
		Map methodMap = new Hashtable();
		Key key;
		// Only methods declared by the object's own class are listed, not inherited ones.
		// Overloads share one lower-cased key, so only one of them is kept.
		Method methods[] = object.getClass().getDeclaredMethods();
		for (int i = 0; i < methods.length; i++) {
			key = new Key(methods[i].getName().toLowerCase());
			methodMap.put(key, methods[i]);
		}

		return methodMap;
	}

	/**
	 * tries to set a parameter. The name passes as "name" will be the setter
	 * method and "set" prepended, e.g. a name "userName" will look for a method
	 * "setUserName" and so on. If no method available nothing happens. If a
	 * matching method found, the passed value will be transformed to the type
	 * of the parameter and this value will passwd to this method.
	 * 
	 * @param bean
	 * @param methodMap
	 * @param name
	 * @param val
	 */
	public static void setParameter(Object bean, Map methodMap, String name, String val) {
		String methodId;
		Method method;
		Class[] parameters;
		Object[] paramValues;
		Key key;

		// For example, " userName " becomes "setuserName" before the lookup.
		methodId = "set" + name.trim();
		key = new Key(methodId);
		method = (Method) methodMap.get(key);
		if (method != null) {
			parameters = method.getParameterTypes();
			// Setters with any other number of parameters are silently ignored.
			if (parameters.length == 1) {
				try {
					paramValues = new Object[] { TypeUtils.getValueforType(parameters[0], val) };
					method.invoke(bean, paramValues);
				} catch (Exception e) {
					LogHelper.generalError(e);
				}
			}
		}
	}
}
