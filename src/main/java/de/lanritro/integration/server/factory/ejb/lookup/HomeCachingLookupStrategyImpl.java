/*
 * Obtains a remote EJB by looking up its home through JNDI, narrowing it to the given home class
 * and calling the home's no-argument create method by reflection. Homes are cached by JNDI name in
 * one static table shared by all instances, so a lookup happens only on a cache miss or after a
 * failed create. getRemote retries once with a fresh lookup when create fails, which replaces a
 * stale cached home. reset empties the whole shared cache.
 */
package de.lanritro.integration.server.factory.ejb.lookup;

import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;
import java.util.Map;

import javax.ejb.EJBHome;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import org.apache.log4j.Logger;

public class HomeCachingLookupStrategyImpl implements EJBLookupStrategy
{

    private String ejbName;
    private Hashtable jndiEnv;
    private Class homeClass;
    /**
     * Static and keyed only by JNDI name, so strategies with the same name but different
     * environments or home classes share one entry.
     */
    private static final Cache cache = new Cache();
    private static final Logger logger = Logger.getLogger(HomeCachingLookupStrategyImpl.class);

    public HomeCachingLookupStrategyImpl(String ejbName, Hashtable env, Class homeClass)
    {
        this.ejbName = ejbName;
        this.jndiEnv = env;
        this.homeClass = homeClass;
    }
    
    private static class Cache
    {
        /**
         * Hashtable synchronizes each get, put and clear, so strategies on several threads can use
         * the shared cache.
         */
        private Map store = new Hashtable();
        
        public Cache()
        {
            
        }
        
        public EJBHome get(String ejbName)
        {
            return (EJBHome) store.get(ejbName);
        }

        public void put(String ejbName, EJBHome ejbHome)
        {
            store.put(ejbName, ejbHome);
        }
        
        public void clear()
        {
            store.clear();
        }
    }

    public Object getRemote() throws EJBLookupException
    {
        // On a miss the lookup also stores the home; if that lookup fails, EJBLookupException
        // propagates with no retry.
        EJBHome home = cache.get(ejbName);
        if(home == null) {
            home = _lookup();
        }
        
        try
        {
            return callCreate(home);
        }
        catch(Throwable ex)
        {
            // Any Throwable from create is taken to mean a stale home: the home is looked up again
            // and create is retried once, and an Exception from the retry is wrapped.
            logger.debug(ex);
            home = _lookup();

            try
            {
                return callCreate(home);
            }
            catch (Exception ex1)
            {
                throw new EJBLookupException(ex1);
            }
        }
    }

    private static Object callCreate(EJBHome home) throws Exception 
    {
        try 
        {
            // Reflection lets any home type with a public no-argument create be used without
            // compiling against its interface.
            return home.getClass().getMethod("create").invoke(home);
        }
        catch (InvocationTargetException invTargetEx)
        {
            // Unwraps the reflective wrapper so callers see the exception that create itself
            // threw.
            throw (Exception) invTargetEx.getCause();
        }
    }

    private EJBHome _lookup() throws EJBLookupException
    {
        try
        {
            Context ctx = new InitialContext(jndiEnv);
            Object obj = ctx.lookup(ejbName);

            // narrow converts the object from the naming service into the home class; the cast
            // then requires an EJBHome.
            EJBHome ejbHome = (EJBHome) PortableRemoteObject.narrow(obj, homeClass);
            // Overwrites any earlier entry, so after a retry every strategy with this name gets
            // the fresh home.
            cache.put(ejbName, ejbHome);

            return ejbHome;
        }
        catch (Exception ex)
        {
            throw new EJBLookupException(ex);
        }
    }

    public void reset()
    {
        // Clears the homes for all names, not only for this strategy's name.
        cache.clear();
    }
}
