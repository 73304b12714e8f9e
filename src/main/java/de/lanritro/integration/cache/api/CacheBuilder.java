/*
 * Factory contract through which the CacheRepository creates each named cache.
 */
package de.lanritro.integration.cache.api;

/**
 * Builds the caches of the {@link CacheRepository}. An implementation has a
 * public no-arg constructor; each configured parameter
 * x4.cache.CACHE_NAME.PARAMETER is passed to its setParameter(String).
 */
public interface CacheBuilder {

	public Cache buildCache(String name);
}
