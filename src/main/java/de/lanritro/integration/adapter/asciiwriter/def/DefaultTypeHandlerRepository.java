/*
 * Maps type names to TypeHandler classes listed in a properties resource, creates each handler
 * once by reflection and caches it by type name.
 */
package de.lanritro.integration.adapter.asciiwriter.def;

import de.lanritro.integration.adapter.asciiwriter.api.TypeHandler;
import de.lanritro.integration.adapter.asciiwriter.api.TypeHandlerRepository;
import de.lanritro.integration.logging.LogHelper;

import java.lang.reflect.Constructor;
import java.util.Hashtable;
import java.util.Properties;

@SuppressWarnings( {"UnnecessaryFullyQualifiedName"})
public class DefaultTypeHandlerRepository implements TypeHandlerRepository {
	private Properties prop;
	private Hashtable handlers;

	public DefaultTypeHandlerRepository() {
		if (prop != null)
			return;
		prop = new Properties();
		handlers = new Hashtable();
		try {
			// A missing or unreadable resource is logged and leaves an empty mapping, so every
			// lookup then returns null.
			prop
					.load(this
							.getClass()
							.getClassLoader()
							.getResourceAsStream(
									"de/lanritro/integration/adapter/asciiwriter/def/TypeHandlerRepository.properties"));
		} catch (Exception e) {
			LogHelper.generalError(e);
		}
	}

	@Override
	public TypeHandler getTypeHandler(String type) {
		Object obj = handlers.get(type);
		if (obj != null)
			return (TypeHandler) obj;
		// A class that cannot be found or built without arguments is logged and null is returned;
		// nothing is cached, so the next call tries again.
		try {
			String className = prop.getProperty(type);
			Class clazz = Class.forName(className);
			Constructor constructor = clazz.getConstructor();
			TypeHandler h = (TypeHandler) constructor.newInstance();
			handlers.put(type, h);
			return h;
		} catch (Exception e) {
			LogHelper.generalError(e);
			return null;
		}
	}

	public void addTypeHandlerHandler(String typeName, String className) {
		// Affects only types not yet cached; a handler already created for the type stays in use.
		prop.put(typeName, className);
	}

	public void removeTypeHandler(String typeName) {
		prop.remove(typeName);
	}
}
