/*
 * Holds a description and usage counters for one cache and renders them as text. There are no
 * increment methods: the counters hold only what callers set, and they are plain ints starting at
 * zero. toString lists the description followed by one tab-indented line per counter.
 */
package de.lanritro.integration.cache.api;

/**
 * <p>
 * Stores statistics for each cache.<br>
 * <b>If you added more attribute in this class you should also modify the 
 * toString() Method !!</b>
 * </p>
 * 
 */
public class Statistics {

	/**
	 * Each cache should have a simple description
	 */
	private String description = null;
	
	/**
	 * Counts each get from the cache
	 */
	private int getCount = 0;
	
	/**
	 * Counts each hit from the cache. Speak: Found the object
	 */
	private int hitCount = 0;
	
	/**
	 * Counts each miss from the cache.
	 */
	private int missCount = 0;
	
	/**
	 * Counts each add into the cache.
	 */
	private int addCount = 0;
	
	/**
	 * Counts each remove operation in the cache.
	 * Caution: This should also increment even if some elements won't be removed.
	 */
	private int removeCount = 0;

	/**
	 * @return Returns the addCount.
	 */
	public int getAddCount() {
		return addCount;
	}
	/**
	 * @param addCount The addCount to set.
	 */
	public void setAddCount(int addCount) {
		this.addCount = addCount;
	}
	/**
	 * @return Returns the description.
	 */
	public String getDescription() {
		return description;
	}
	/**
	 * @param description The description to set.
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	/**
	 * @return Returns the getCount.
	 */
	public int getGetCount() {
		return getCount;
	}
	/**
	 * @param getCount The getCount to set.
	 */
	public void setGetCount(int getCount) {
		this.getCount = getCount;
	}
	/**
	 * @return Returns the hitCount.
	 */
	public int getHitCount() {
		return hitCount;
	}
	/**
	 * @param hitCount The hitCount to set.
	 */
	public void setHitCount(int hitCount) {
		this.hitCount = hitCount;
	}
	/**
	 * @return Returns the missCount.
	 */
	public int getMissCount() {
		return missCount;
	}
	/**
	 * @param missCount The missCount to set.
	 */
	public void setMissCount(int missCount) {
		this.missCount = missCount;
	}
	/**
	 * @return Returns the removeCount.
	 */
	public int getRemoveCount() {
		return removeCount;
	}
	/**
	 * @param removeCount The removeCount to set.
	 */
	public void setRemoveCount(int removeCount) {
		this.removeCount = removeCount;
	}
	
	/**
	 * Prints out all statistics.
	 */
	@Override
	public String toString() {
		// String.valueOf prints a null description as "null" instead of throwing. The counters are
		// listed in the order get, hit, add, miss, remove, which differs from the field order. For
		// example, a description "users" with getCount 3 renders as "users", then a line "getCount
		// = 3", and so on.
		String result = String.valueOf(getDescription());
		result = result.concat("\n\tgetCount    = " + getGetCount());
		result = result.concat("\n\thitCount    = " + getHitCount());
		result = result.concat("\n\taddCount    = " + getAddCount());
		result = result.concat("\n\tmissCount   = " + getMissCount());
		result = result.concat("\n\tremoveCount = " + getRemoveCount());
		return result; 
	}
}
