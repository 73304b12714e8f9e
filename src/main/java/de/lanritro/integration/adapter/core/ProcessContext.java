package de.lanritro.integration.adapter.core;

import de.lanritro.integration.engine.context.api.EngineContext;

import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Class to have a globle (per Thread) ProcessContext
 * 
 * allow you to access EngineContext inside a Adapter Action 
 * 
 * the process context will filled from a ThreadLocal holding a list
 * of registered engine contexts.
 * 
 * @see AdapterFramework#execute(java.util.Map, EngineContext, long)
 * 
 * 
 */
public class ProcessContext {

	// ----------------------------------------------------
	// class attributes
	// ----------------------------------------------------
	
	private static final Logger logger = Logger.getLogger(ProcessContext.class);
	/**
	 * Each thread gets its own list, created on first access.
	 */
	private static ThreadLocal myContext = new ThreadLocal() {
		@Override
		protected synchronized Object initialValue() {
			return new Vector();
		}
	};

	// ----------------------------------------------------
	// c'tor and initialization
	// ----------------------------------------------------
	// only static uses -> no constructor ;)
	private ProcessContext() {
	}

	// ----------------------------------------------------
	// Class functions
	// ----------------------------------------------------

	/**
	 * 
	 * used by the AdapterFramework to register an EngineContext
	 * 
	 * @param engineCtx
	 */
	protected static void mySetEngineContecxt(EngineContext engineCtx) {
		List l = (List) myContext.get();
		// Contexts are appended, and every read uses the most recently registered one.
		l.add(engineCtx);
	}

	private static EngineContext myGetEngineContext() {
		List l = (List) myContext.get();
		// Throws an index exception if nothing is registered on this thread, including after
		// close.
		return (EngineContext) l.get(l.size() - 1);
	}

	/**
	 * Return the Engine Context/
	 * 
	 * @return Engine Context
	 */
	public static EngineContext getEngineContext() {
		return myGetEngineContext();
	}
	
	/**
	 * set an object using the given key
	 * 
	 * @param key
	 * @param obj
	 */
	public static void set(String key, Object obj) {
		EngineContext context;

		// set, get and remove all act on the most recently registered context.
		context = myGetEngineContext();
		context.setObject(key, obj);
	}

	/**
	 * get an object using the given key
	 * 
	 * @param key
	 * @return
	 */
	public static Object get(String key) {
		EngineContext context;

		context = myGetEngineContext();
		return context.getObject(key);
	}

	/**
	 * remove the dedicated context vaariable
	 * 
	 * @param key
	 */
	public static void remove(String key) {
		EngineContext context;

		context = myGetEngineContext();
		context.removeObject(key);
	}

	/**
	 * removes the most recently registered engine context of the current thread.
	 * 
	 * The method must be called by the AdapterFramework
	 * 
	 */
	protected static void close() {
		List l;
		logger.debug("ProcessContext close");
		l = (List) myContext.get();
		// Removes only the most recent context on this thread. The list itself
		// stays bound to the thread.
		if (!l.isEmpty()) {
			l.remove(l.size() - 1);
		}
	}
}
