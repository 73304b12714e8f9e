/* Stand-in for the ShiftOne Java Object Cache (org.shiftone.cache), which no Maven registry serves: a small working replacement holding only the members the project calls. */
package org.shiftone.cache;

/**
 * Creates caches of one eviction policy.
 */
public interface CacheFactory {

	/**
	 * @param name name of the cache, used in descriptions
	 * @param timeoutMilliSeconds entries older than this are misses; 0 or less means no timeout
	 * @param maxSize most entries the cache holds; 0 or less means it holds none
	 */
	public Cache newInstance(String name, long timeoutMilliSeconds, int maxSize);

}
