/*
 * Builds all named caches once, during class initialization, from the configuration keys under
 * "x4.cache.". Keys are first grouped by cache name. For each cache, a builder is then created by
 * reflection and fed each remaining parameter through a String setter. An optional miss handler is
 * wrapped around the result. The static methods only read the resulting pool: they look up a cache
 * by name, clear all caches, or list the names. Caches that fail at any step are logged and left
 * out of the pool.
 */
package de.lanritro.integration.cache.api;

import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.util.config.X4ConfigFactory;
import de.lanritro.integration.util.config.X4Configuration;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Programme should only use this repository to get the caches.<br>
 * This class reads its information from the x4config<br>
 * The following entries are used:<br>
 * <ul>
 * <li>x4.productionMode: indicates if the repository is used in
 * production mode or not
 * <li>x4.cache.CACHE_NAME.builderClass: specifies the CacheBuilder to use
 * for creating the Cache.
 * <li>x4.cache.CACHE_NAME.PARAMETER: specifies a parameter value to pass to
 * the CacheBuilder
 * <li>x4.cache.CACHE_NAME.missHandlerClass: specifies the name of the class
 * MissHandler to use.
 * </ul>
 * CACHE_NAME: describes the name that this Cache is registered. The programm
 * use this name to get the cache object
 * 
 */
public class CacheRepository {

	private static final String CONFIG_PREFIX = "x4.cache.";

	private static final String MISSHANDLER_KEY = ".missHandlerClass";

	private static final String BUILDER_CLASS = ".builderClass";

	/**
	 * Our Logger
	 */
	private static Logger logger = Logger.getLogger(CacheRepository.class);

	/**
	 * Resource bundle for this class
	 */
	private static ResourceBundle bundle = ResourceBundle
			.getInstance("de/lanritro/integration/general_bundle");

	/**
	 * Contains all registered cache instances.
	 */
	private Map cachePool = new Hashtable();

	/**
	 * Don't call this.
	 */
	private CacheRepository() {
		// Maps each cache name to a map of its full configuration keys and their values.
		Map cacheConfigs = new Hashtable();
		X4Configuration x4config = X4ConfigFactory.get();
		boolean productionMode = x4config.getBoolean("x4.productionMode");

		// first run through the configuration, collecting the entries per cache
		Iterator iterator = x4config.getIterator();
		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			if (!key.startsWith(CONFIG_PREFIX))
				continue;

			// cache found, now get the cache name
			int dotPosition = key.indexOf('.',
					CONFIG_PREFIX.length());
			if (dotPosition < 0) {
				dotPosition = key.length();
			}
			String name = key.substring(CONFIG_PREFIX.length(), dotPosition);

			// get the config map of this cache
			Map config = (Map) cacheConfigs.get(name);
			if (config == null) {
				// Cache not found, create new config map
				config = new Hashtable();
				cacheConfigs.put(name, config);
			}

			config.put(key, x4config.getValue(key));
		}

		// second run through for creating the cache and configure
		iterator = cacheConfigs.keySet().iterator();
		while (iterator.hasNext()) {
			String name = (String) iterator.next();
			MissHandlerBase missHandler = null;

			Map config = (Map) cacheConfigs.get(name);
			String builderClass = (String) config
					.get(CONFIG_PREFIX + name + BUILDER_CLASS);
			// A cache without a builder class is never created; a logged error is the only trace.
			if (builderClass == null) {
				logger.error(MessageFormat.format(bundle
						.getString("cache_nobuilderclass"), name));
				continue;
			}

			// create builder with no args
			CacheBuilder builder = null;
			try {
				Class clazz = Class.forName(builderClass);
				Constructor constructor = clazz.getConstructor();
				builder = (CacheBuilder) constructor.newInstance();
			} catch (Exception e) {
				logger.error(MessageFormat.format(bundle
						.getString("cache_unable_create_builder"), new Object[] {
						builderClass, name, e.getMessage() }), e);
				continue;
			}

			// get length of prefix cache name
			int keyPrefixLength = CONFIG_PREFIX.length() + name.length() + 1;

			// go through all parameters and try to set into builder
			// errors are logged and the parameter is skipped
			Iterator params = config.keySet().iterator();
			while (params.hasNext()) {
				String key = (String) params.next();
				if (key.equals(CONFIG_PREFIX + name + BUILDER_CLASS))
					continue;
				if (key.startsWith(CONFIG_PREFIX + name + MISSHANDLER_KEY))
					continue;

				try {
					String methodName = key.substring(keyPrefixLength);
					// setter names start with an upper case character
					methodName = methodName.substring(0, 1).toUpperCase()
							+ methodName.substring(1);

					// get setter method
					Method method = builder.getClass().getMethod(
							"set" + methodName, new Class[] { String.class });
					// The value is passed as a String, so the setter needs exactly one String
					// parameter. A failing parameter is logged, and the remaining parameters are
					// still applied.
					method.invoke(builder, new Object[] { config.get(key) });
				} catch (Exception e) {
					logger.error(MessageFormat.format(bundle
							.getString("cache_unable_set_parameter"),
							new Object[] { builderClass, name, e.getMessage() }),
							e);
				}
			}

			// create miss handler
			String missHandlerClass = (String) config.get(CONFIG_PREFIX + name
					+ MISSHANDLER_KEY);
			if (missHandlerClass != null) {
				try {
					// create misshandler with noargs
					Class clazz = Class.forName(missHandlerClass);
					Constructor constructor = clazz.getConstructor();
					missHandler = (MissHandlerBase) constructor.newInstance();
				} catch (Exception e) {
					logger.error(MessageFormat.format(bundle
							.getString("cache_unable_create_misshandler"),
							new Object[] { missHandlerClass, name,
									e.getMessage() }), e);
					// If the miss handler cannot be created, the whole cache is skipped rather
					// than registered without a decorator.
					continue;
				} catch (Error err) {
					logger.fatal(MessageFormat.format(bundle
							.getString("cache_unable_create_misshandler"),
							new Object[] { missHandlerClass, name,
									err.getMessage() }), err);
					err.printStackTrace();
					continue;
				}
			}

			// now create the cache
			try {
				Cache cache = null;

				// Outside production mode the builder is still created and configured, but
				// buildCache is never called.
				if (!productionMode) {
					cache = new MissCache();
				} else {
					// build cache
					cache = builder.buildCache(name);
				}

				// if there is a miss handler, we should use it as decorator to
				// that cache
				if (missHandler != null) {
					// Clients then receive the miss handler, which forwards to the built cache.
					missHandler.setDecoratedCache(cache);
					cache = missHandler;
				}
				cachePool.put(name, cache);
			} catch (Exception e) {
				logger.error(MessageFormat.format(bundle
						.getString("cache_not_created"), new Object[] { name,
						e.getMessage() }), e);
			}
		}
	}

	/**
	 * The repository should only be created once.
	 */
	private static final CacheRepository repository = new CacheRepository();

	/**
	 * Use this method to get a cache.
	 * 
	 * @param cacheId
	 *            the specified id in the configuration
	 * @return the cache
	 */
	public static Cache getCache(String cacheId) {
		Cache cache = (Cache) repository.cachePool.get(cacheId);
		if (cache == null)
			throw new IllegalArgumentException("there is no cache for ["
					+ cacheId + "]");
		return cache;
	}

	/**
	 * Clears all caches.
	 */
	public static void clearAllCaches() {
		Iterator keys = repository.cachePool.keySet().iterator();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			Cache cache = (Cache) repository.cachePool.get(key);
			cache.clear();
            logger.info(key+" cache cleared.");
		}
	}

	/**
	 * Returns a new list, so callers cannot change the pool through it; the order follows
	 * Hashtable iteration.
	 */
	public static List getCacheNames() {
		List names = new LinkedList();
		Iterator keys = repository.cachePool.keySet().iterator();
		while (keys.hasNext())
			names.add(keys.next());
		return names;
	}

}
