/* Stand-in for the ShiftOne Java Object Cache (org.shiftone.cache), which no Maven registry serves: a small working replacement holding only the members the project calls. */
package org.shiftone.cache.lfu;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.shiftone.cache.Cache;

/**
 * Least-frequently-used cache with a timeout. Entries older than the timeout (counted from
 * their addObject) are misses. Adding a new key to a full cache first drops expired entries,
 * then the entry with the fewest reads, of those the one used longest ago.
 */
public class LfuCache implements Cache {

	private String name;
	private long timeout;
	private int maxSize;
	private Map map = new HashMap();
	private long clock = 0;

	private static class Entry {
		Object value;
		long created;
		int reads;
		long lastUse;
	}

	public LfuCache(String name, long timeoutMilliSeconds, int maxSize) {
		this.name = name;
		this.timeout = timeoutMilliSeconds;
		this.maxSize = maxSize;
	}

	public synchronized void addObject(Object key, Object value) {
		if (maxSize <= 0)
			return;
		long now = System.currentTimeMillis();
		Entry entry = (Entry) map.get(key);
		if (entry == null) {
			if (map.size() >= maxSize)
				makeRoom(now);
			entry = new Entry();
			map.put(key, entry);
		}
		entry.value = value;
		entry.created = now;
		entry.lastUse = ++clock;
	}

	public synchronized Object getObject(Object key) {
		Entry entry = (Entry) map.get(key);
		if (entry == null)
			return null;
		if (isExpired(entry, System.currentTimeMillis())) {
			map.remove(key);
			return null;
		}
		entry.reads++;
		entry.lastUse = ++clock;
		return entry.value;
	}

	public synchronized void clear() {
		map.clear();
	}

	private boolean isExpired(Entry entry, long now) {
		return timeout > 0 && now - entry.created > timeout;
	}

	private void makeRoom(long now) {
		Object victim = null;
		Entry least = null;
		for (Iterator iter = map.entrySet().iterator(); iter.hasNext();) {
			Map.Entry me = (Map.Entry) iter.next();
			Entry entry = (Entry) me.getValue();
			if (isExpired(entry, now)) {
				iter.remove();
			} else if (least == null || entry.reads < least.reads
					|| (entry.reads == least.reads && entry.lastUse < least.lastUse)) {
				least = entry;
				victim = me.getKey();
			}
		}
		if (map.size() >= maxSize && least != null)
			map.remove(victim);
	}

	public synchronized String toString() {
		return "LfuCache " + name + " (size " + map.size() + " of " + maxSize + ", timeout "
				+ timeout + " ms)";
	}

}
