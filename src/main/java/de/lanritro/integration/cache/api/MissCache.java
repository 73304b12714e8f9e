/*
 * A cache that stores nothing: adding and clearing do nothing, every lookup returns null, and
 * there are no statistics.
 */
package de.lanritro.integration.cache.api;

/**
 * This is a cache that caches Nothing.
 * The repository uses it when not running in production mode.
 */
public class MissCache implements Cache {

	public void addObject(Object key, Object obj) {
	}

	public Object getObject(Object key) {
		return null;
	}

	public void clear() {
	}

	public Statistics getStatistics() {
		return null;
	}


}
