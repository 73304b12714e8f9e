/* Stand-in for the ShiftOne Java Object Cache (org.shiftone.cache), which no Maven registry serves: a small working replacement holding only the members the project calls. */
package org.shiftone.cache;

import java.util.Properties;

import org.shiftone.cache.decorator.stat.StatCache;

/**
 * Maps factory names to CacheFactory classes. The properties hold, per name:
 * <pre>
 * org.shiftone.cache.factory.NAME.class=fully qualified CacheFactory class (required)
 * org.shiftone.cache.factory.NAME.stat=true   (optional: wrap each cache in a StatCache)
 * </pre>
 */
public class CacheConfiguration {

	private static final String PREFIX = "org.shiftone.cache.factory.";

	private Properties props;

	public CacheConfiguration(Properties props) {
		this.props = props == null ? new Properties() : props;
	}

	/**
	 * @throws IllegalArgumentException if NAME has no usable factory class
	 */
	public CacheFactory getCacheFactory(String name) {
		String className = props.getProperty(PREFIX + name + ".class");
		if (className == null)
			throw new IllegalArgumentException("no cache factory configured for '" + name + "'");
		final CacheFactory factory;
		try {
			factory = (CacheFactory) Class.forName(className.trim()).newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot create cache factory '" + name + "' ("
					+ className + "): " + e);
		}
		if (!Boolean.valueOf(props.getProperty(PREFIX + name + ".stat", "false").trim()).booleanValue())
			return factory;
		return new CacheFactory() {
			public Cache newInstance(String cacheName, long timeout, int maxSize) {
				return new StatCache(factory.newInstance(cacheName, timeout, maxSize));
			}
		};
	}

}
