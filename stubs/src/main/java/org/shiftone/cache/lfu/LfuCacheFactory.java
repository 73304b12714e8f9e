/* Stand-in for the ShiftOne Java Object Cache (org.shiftone.cache), which no Maven registry serves: a small working replacement holding only the members the project calls. */
package org.shiftone.cache.lfu;

import org.shiftone.cache.Cache;
import org.shiftone.cache.CacheFactory;

/**
 * Creates LfuCaches: when full, the entry read least often goes first (of equals, the one
 * used longest ago).
 */
public class LfuCacheFactory implements CacheFactory {

	public Cache newInstance(String name, long timeoutMilliSeconds, int maxSize) {
		return new LfuCache(name, timeoutMilliSeconds, maxSize);
	}

}
