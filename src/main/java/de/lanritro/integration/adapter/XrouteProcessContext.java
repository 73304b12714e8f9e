package de.lanritro.integration.adapter;

import de.lanritro.integration.engine.context.api.EngineContext;

import java.util.List;
import java.util.Vector;

public class XrouteProcessContext {
	
	/**
	 * Each thread has its own list, and its last entry is read as the engine context.
	 */
	private static ThreadLocal myContext = new ThreadLocal(){
		protected synchronized Object initialValue() {
			return new Vector();
		}};
	
	/**
	 * Appends, so a second call on the same thread puts its context in effect until its close().
	 */
	public static void mySetEngineContecxt(EngineContext engineCtx){
		((List)myContext.get()).add(engineCtx);
	}
	
	/**
	 * Throws an index-out-of-bounds exception if no context was set on this thread since the last
	 * close().
	 */
	private static EngineContext myGetEngineContext(){
		List l = (List)myContext.get();
		return (EngineContext)l.get(l.size() - 1);
	}
	
	public static EngineContext getEngineContext(){
		return myGetEngineContext();
	}

	public static void set(String key, Object obj){
		myGetEngineContext().setObject(key ,obj);
	}
	
	public static Object get(String key){
		return myGetEngineContext().getObject(key);
	}
	
	public static void remove(String key){
		myGetEngineContext().removeObject(key);
	}
	
	public static void close(){
		List l = (List)myContext.get();
		if (!l.isEmpty())
			l.remove(l.size() - 1);
	}
}
