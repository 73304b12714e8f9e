/* Stand-in for the ShiftOne Java Object Cache (org.shiftone.cache), which no Maven registry serves: a small working replacement holding only the members the project calls. */
package org.shiftone.cache.decorator.stat;

import org.shiftone.cache.Cache;

/**
 * Counts the calls on a cache. printStats writes seven lines to System.out, each
 * "label: count = N" after the first: description, get, add, remove (clear calls),
 * miss, hit ratio in percent, hit.
 */
public class StatCache implements Cache {

	private Cache cache;
	private int gets = 0;
	private int adds = 0;
	private int removes = 0;
	private int misses = 0;
	private int hits = 0;

	public StatCache(Cache cache) {
		this.cache = cache;
	}

	public synchronized void addObject(Object key, Object value) {
		adds++;
		cache.addObject(key, value);
	}

	public synchronized Object getObject(Object key) {
		gets++;
		Object value = cache.getObject(key);
		if (value == null)
			misses++;
		else
			hits++;
		return value;
	}

	public synchronized void clear() {
		removes++;
		cache.clear();
	}

	public synchronized void printStats() {
		int ratio = gets == 0 ? 0 : (int) (100L * hits / gets);
		System.out.print("description: StatCache of " + cache + "\n"
				+ "get: count = " + gets + "\n"
				+ "add: count = " + adds + "\n"
				+ "remove: count = " + removes + "\n"
				+ "miss: count = " + misses + "\n"
				+ "hit ratio: percent = " + ratio + "\n"
				+ "hit: count = " + hits + "\n");
		System.out.flush();
	}

	public String toString() {
		return "StatCache of " + cache;
	}

}
