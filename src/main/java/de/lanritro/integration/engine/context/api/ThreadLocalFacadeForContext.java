/*
 * Binds one EngineContext to each thread so code without a reference can reach it. Call init
 * first: get on an unbound or invalidated thread throws NullPointerException, while
 * getContextObject returns null.
 */
package de.lanritro.integration.engine.context.api;

public class ThreadLocalFacadeForContext {
    
    private static ThreadLocal data = new ThreadLocal();

    private ThreadLocalFacadeForContext(){
        
    }
    
    public static void init(EngineContext ctx) {
        ThreadLocalFacadeForContext.data.set(ctx);
    }

    public static Object get(String key) {
        return ((EngineContext)ThreadLocalFacadeForContext.data.get()).getObject(key);
    }

    public static void invalidate() {
        data.set(null);
    }

    public static EngineContext getContextObject() {
        return (EngineContext)data.get();
    }

}
