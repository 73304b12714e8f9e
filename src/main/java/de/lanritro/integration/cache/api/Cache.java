/*
 * Contract of a keyed object store that can be emptied and reports usage statistics.
 */
package de.lanritro.integration.cache.api;

/**
 * A cache of objects by key. Get a cache from the {@link CacheRepository}.
 */
public interface Cache {

	public void addObject(Object key, Object obj);

	/**
	 * @return the cached object, or null on a miss
	 */
	public Object getObject(Object key);

	public void clear();

	public Statistics getStatistics();
}
