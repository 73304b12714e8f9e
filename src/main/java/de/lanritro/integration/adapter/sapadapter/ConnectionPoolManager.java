/*
 * Caches SAP JCo client pools, function repositories and IDoc repositories in static tables shared
 * by all callers. Pools are keyed first by connection name and then by size, and each pool is
 * registered with the JCo pool manager under the name followed by the size; for example "ERP" with
 * size 5 becomes "ERP5". getClient, and through it both repository getters, makes sure the pool
 * exists before borrowing a client. Repositories are cached by name alone, so the properties and
 * size of the first call for a name decide which client builds the repository.
 */
package de.lanritro.integration.adapter.sapadapter;

import com.sap.mw.idoc.IDoc;
import com.sap.mw.idoc.jco.JCoIDoc;
import com.sap.mw.jco.JCO;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import org.apache.log4j.Logger;

public class ConnectionPoolManager {

	private static final Logger logger = Logger.getLogger(ConnectionPoolManager.class);

	public static Hashtable poolsTable = new Hashtable();
	
	// pool repositories
	public static Hashtable repositories = new Hashtable();
	public static Hashtable iDocRepositories = new Hashtable();

	//	 erzeugt ein Repository
	public static JCO.Repository getRepository(String name, Properties prop, int size) {
	    if (repositories.containsKey(name))
	        return (JCO.Repository)repositories.get(name);
	    else {
	        JCO.Client client = getClient(name, prop, size);
	        JCO.Repository myRepository = new JCO.Repository("X4SAP", client);
	        repositories.put(name, myRepository);
	        return myRepository;
	    }
	}

	//	 erzeugt ein IDoc Repository
	public static IDoc.Repository getIDocRepository(String name, Properties prop, int size) {
	    if (iDocRepositories.containsKey(name))
	        return (IDoc.Repository)iDocRepositories.get(name);
	    else {
	        JCO.Client client = getClient(name, prop, size);
	        IDoc.Repository myRepository = JCoIDoc.createRepository("X4SAP", client);
	        iDocRepositories.put(name, myRepository);
	        return myRepository;
	    }
	}	

	// Creates a pool if not exists
	// before that it removes unused pools of other sizes
	public static JCO.Pool getPool(String name, Properties prop, int size) {

		JCO.Pool pool = null;
		if (poolsTable.containsKey(name)) {
			Hashtable pools = (Hashtable) poolsTable.get(name);
			Enumeration keys = pools.keys();
			while (keys.hasMoreElements()) {
				Integer key = (Integer) keys.nextElement();
				// Pools of other sizes for this name are dropped from both tables only while none
				// of their clients is in use; busy pools stay until a later call finds them idle.
				if (size != key.intValue()) {
					pool = (JCO.Pool) pools.get(key);
					if (pool.getNumUsed() == 0) {
						pools.remove(key);
						JCO.getClientPoolManager().removePool(pool.getName());
					}
				}
			}
			// Integer keys compare by value, so a new Integer finds the pool stored earlier for
			// the same size.
			pool = (JCO.Pool) pools.get(new Integer(size));
			if (pool == null) {
				pool = addNewPool(name, size, prop);
				pools.put(new Integer(size), pool);
			}
			return pool;
		} else {
			pool = addNewPool(name, size, prop);
			Hashtable pools = new Hashtable();
			pools.put(new Integer(size), pool);
			poolsTable.put(name, pools);
		}

		return pool;
	}

	// Gets a client from the pool, creating the pool if not exists
	public static JCO.Client getClient(String name, Properties prop, int size) {
		getPool(name, prop, size);
		// getPool has just made sure the pool named name+size exists, so the client is borrowed
		// from that pool.
		return JCO.getClient(name + size);
	}

	private static JCO.Pool addNewPool(String name, int size, Properties prop) {
		// If the JCo manager already has a pool under this name, that pool is reused and prop is
		// ignored.
		if (JCO.getClientPoolManager().getPool(name + size) == null) {
			JCO.Client myConnection =
			          JCO.createClient(prop);
			JCO.getClientPoolManager().addPool(name + size, myConnection, size);
			logger.debug("Pool created: " + name + ". Size: " + size);
		}
		return JCO.getClientPoolManager().getPool(name + size);
	}

}
