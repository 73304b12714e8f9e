package de.lanritro.integration.urlhandlers.context;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Simple facade to a thread local variable.
 * Used to transfer a map (context) of objects from an initializer
 * to the {@link URLConnection} that handles the connection to the 
 * map containing the X4 documents.
 *
 */
public final class ThreadLocalFacade {

	private static final Logger logger = Logger.getLogger(ThreadLocalFacade.class);
	
	/**
	 * Each thread sees only the map it set itself. A new thread starts with none.
	 */
	private static ThreadLocal data = new ThreadLocal();
	
	private ThreadLocalFacade(){}
	
	/**
	 * Set the user context data that will be stored for a given thread
	 * @param map Context object map
	 */
	@SuppressWarnings("unchecked")
	public static void init(Map map) {
		logger.debug("ThreadLocalFacade init");
		// Replaces any earlier map of this thread. The given map itself is stored, so later
		// changes to it are visible.
		data.set(map);
	}
	
	/**
	 * Get a context object from the context map stored in a TLS variable
	 * @param key Name of the context object to retrieve
	 */
	public static Object get(String key){
  	Map map = (Map)data.get();
  	logger.debug("ThreadLocalFacade get");
  	if(map == null){
  		return null;
  	}else{
			return map.get(key);
  	}
  }
	
	/**
	 * Invalidates the thread local context so it cannot be accidentally reused
	 */
	public static void invalidate(){
		// Until this runs, the map stays attached to the thread and is returned by any later get
		// on it.
		data.set(null);
	}

	/**
	 * Get the whole context map
	 */
	public static Map getContextObject(){
		logger.debug("ThreadLocalFacade getContextObject");
		return (Map)data.get();
	}
	
}
