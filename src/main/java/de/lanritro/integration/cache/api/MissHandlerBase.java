/*
 * Wraps another cache and fills it on demand. getObject asks the wrapped cache first; on a null
 * result it calls the subclass's loadObject, stores what it gets and returns it. The wrapped cache
 * has to be set through the constructor or setDecoratedCache before any call, as CacheRepository
 * does. All other operations forward to the wrapped cache.
 */
package de.lanritro.integration.cache.api;

import org.apache.log4j.Logger;

/**
 * <p>
 * This abstract Class implements a Cache that operates as Decorator. As a
 * calling client of this class you never see the 'real' Cache Object. You get a
 * special Cache that uses a 'real' Cache.
 * </p>
 * <p>
 * It calls the cache to get the Object for a given Key. On a miss the object
 * is loaded and put into the cache.
 * </p>
 * <p>
 * Remark: Clients should not call much of this class.
 * </p>
 */
public abstract class MissHandlerBase implements Cache {
	
	/**
	 * Our Logger
	 */
	private static Logger logger = Logger.getLogger(MissHandlerBase.class);

	/**
	 * Every operation dereferences this field, so it has to be set before the first call.
	 */
	private Cache decoratedCache = null;
	
	public MissHandlerBase() {
	}
	
	public MissHandlerBase(Cache cache) {
		decoratedCache = cache;
	}
	
	public final Cache getDecoratedCache() {
		return decoratedCache;
	}
	
	public final void setDecoratedCache(Cache decoratedCache) {
		this.decoratedCache = decoratedCache;
	}

	/**
	 * Simply store the key with the object of the Cache delegate.
	 * If you want to prevent putting the object in the cache, please don't 
	 * call this method.
	 */
	public final void addObject(Object key, Object obj) {
		decoratedCache.addObject(key, obj);
	}

	/**
	 * Tries to get the object from the cache with the key. If
	 * the cache don't found an entry the miss handling is switch on and 
	 * the given key is passed to the loadObject Method. 
	 * 
	 * The result is again put in the cache and then returned
	 * by this method.
	 */
	public final Object getObject(Object key) {
		try {
			Object obj = decoratedCache.getObject(key);
			
			// A stored null counts as a miss, so loadObject runs on every lookup of a key whose
			// loaded value is null. With a MissCache underneath, it runs on every lookup.
			if (obj != null)
				return obj;
				
			logger.debug("Cache missed: " + key);
			obj = loadObject(key);
			logger.debug("Object loaded: "  + key);
			decoratedCache.addObject(key, obj);
			logger.debug("Object added: "  + key);
			return obj;
			
		}
		catch(Exception e) {
			logger.error(e);
			throw new RuntimeException(e.getMessage(), e);
		}
	}
	
	/**
	 * Returns the statistics of the cache.
	 */
	public Statistics getStatistics() {
		// return from delegate cache statistics
		return decoratedCache.getStatistics();
	}

	/**
	 * Called when a cache lookup results in no entry.
	 * @param key
	 */
	abstract public Object loadObject(Object key);

	/**
	 * Clears the encapsulated Cache.
	 */
	public final void clear() {
		decoratedCache.clear();
	}

}
