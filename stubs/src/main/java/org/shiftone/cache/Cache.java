/* Stand-in for the ShiftOne Java Object Cache (org.shiftone.cache), which no Maven registry serves: a small working replacement holding only the members the project calls. */
package org.shiftone.cache;

/**
 * A key/value cache. getObject returns null for a missing or expired key.
 */
public interface Cache {

	public void addObject(Object key, Object value);

	public Object getObject(Object key);

	public void clear();

}
