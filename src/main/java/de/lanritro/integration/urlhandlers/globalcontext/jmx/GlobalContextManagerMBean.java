/*
 * JMX management interface over the global context that reads or removes values by key as bytes,
 * and lists or prunes keys by pattern.
 */
package de.lanritro.integration.urlhandlers.globalcontext.jmx;

/**
 * JMX view of the global context.
 */
public interface GlobalContextManagerMBean {

	public byte[] get(String key);

	public byte[] remove(String key);

	public void keepAllMatching(String filter);

	public void removeAllMatching(String filter);

	public String listAllMatchingKeys(String regex);

	public String listAllNotMatchingKeys(String regex);

	public String listKeys();
}
