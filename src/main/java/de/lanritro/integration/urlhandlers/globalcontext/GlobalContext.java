/*
 * Process-wide store of X4Documents by string key, held in a static ConcurrentHashMap that every
 * thread shares for the life of the class. Loading the class registers a GlobalContextManager
 * MBean named with Keywords.INSTANCENAME; a failure there is only logged, and the store still
 * works. The list methods return sorted snapshot copies. The regex methods use matches(), so the
 * whole key must match: "order.*" matches order42 but not myorder.
 */
package de.lanritro.integration.urlhandlers.globalcontext;

import de.lanritro.integration.server.Keywords;
import de.lanritro.integration.urlhandlers.globalcontext.jmx.GlobalContextManager;
import de.lanritro.integration.util.x4documents.X4Document;

import java.lang.management.ManagementFactory;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

/**
 * This class can be used as a 'bridge' between different threads or applications.
 */
public class GlobalContext {

	private final static ConcurrentHashMap<String, X4Document> map = new ConcurrentHashMap<String, X4Document>();

	private static final Logger logger = Logger.getLogger(GlobalContext.class);

	static{
		MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
		try {
			ObjectName oname = new ObjectName("de.lanritro."+Keywords.INSTANCENAME+":name=GlobalContextManager");
			mbs.registerMBean(new GlobalContextManager(),oname);
		} catch (Exception e) {
			logger.error("Problems while registering GlobalContextManager",e);
		}
	}

	public static X4Document put(String key, X4Document value) {
		// Returns the value replaced, or null; ConcurrentHashMap throws NullPointerException for a
		// null key or value.
		return map.put(key, value);
	}

	public static X4Document get(String key) {
		return  map.get(key);
	}

	public static X4Document remove(String key) {
		return map.remove(key);
	}

	public static Set<String> listKeys(){
		// A sorted copy, so later changes to the map do not show up in it, and editing it does not
		// touch the map.
		return new TreeSet<String>(map.keySet());
	}

	public static Set<String> listAllMatchingKeys(String regex){
		// An invalid regex throws PatternSyntaxException here, before any key is examined.
		Pattern p = Pattern.compile(regex);
		Set<String> keys = new TreeSet<String>(map.keySet());
		for(Iterator<String> it = keys.iterator();it.hasNext();){
			if(!p.matcher(it.next()).matches())it.remove();
		}
		return keys;
	}

	public static Set<String> listAllNotMatchingKeys(String regex){
		Pattern p = Pattern.compile(regex);
		Set<String> keys = new TreeSet<String>(map.keySet());
		for(Iterator<String> it = keys.iterator();it.hasNext();){
			if(p.matcher(it.next()).matches())it.remove();
		}
		return keys;
	}

	public static void removeAllMatching(String regex){
		Pattern p = Pattern.compile(regex);
		// Keys are copied first, so keys added after the copy are not checked in this pass.
		Set<String> keys = new HashSet<String>(map.keySet());
		for(String key:keys){
			if(p.matcher(key).matches())map.remove(key);
		}
	}


	public static void keepAllMatching(String regex){
		Pattern p = Pattern.compile(regex);
		Set<String> keys = new HashSet<String>(map.keySet());
		for(String key:keys){
			// Removes every key that does not match: "tmp.*" leaves only keys that start with tmp.
			if(!p.matcher(key).matches())map.remove(key);
		}
	}

}
