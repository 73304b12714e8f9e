/*
 * Returns a new home-caching strategy on each call; all of these instances share one static home
 * cache.
 */
package de.lanritro.integration.server.factory.ejb.lookup;

import java.util.Hashtable;

public class EJBLookupStrategyFactory
{
	public static EJBLookupStrategy createStrategy(String ejbName, Hashtable env, Class homeClass)
	{
		return new HomeCachingLookupStrategyImpl(ejbName, env, homeClass);
	}
}
