/*
 * Static helpers that read JNDI environment settings and perform lookup, rebind and unbind against
 * a list of candidate environments. Each element matched by an XPath becomes a Hashtable mapping
 * child name to text. A list of these tables is tried in order, and the operation stops at the
 * first environment that succeeds. The overloads without a list build a one-element list from the
 * x4.server.jndi configuration value through PropertyParser.
 */
package de.lanritro.integration.server;

import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.util.PropertyParser;
import de.lanritro.integration.util.X4XMLReaderFactory;
import de.lanritro.integration.util.config.X4ConfigFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class iXservClient {
	/**
	 * The private constructor prevents instances, since every member is static.
	 */
	private iXservClient() {
	};
    /**
     * Reads only direct child elements. A repeated child name keeps the last text, so
     * <as><a>1</a><a>2</a></as> gives {a=2}.
     */
    public static Hashtable getASproperties( Element parent ) {
    	Hashtable ht = new Hashtable();
    	
    	List lst = parent.selectNodes( "./*");
    	Iterator itr = lst.iterator();
    	while ( itr.hasNext()) {
    		Element walker = (Element) itr.next();
    		ht.put(
    				walker.getName(),
    				walker.getText()
    				);
    	}
    	
    	return ht;
    }
	
    /**
     * A missing or unreadable file is logged and yields an empty list, so the caller gets no
     * environments instead of an exception.
     */
    public static ArrayList getASproperties( String xmlFileName, String xpath ) throws NamingException {
    	SAXReader reader = X4XMLReaderFactory.createSAXReader();
    	
    	Document conf = null;
    	try { 
    		conf = reader.read(new File( xmlFileName ));
    	} catch ( Exception e ) {
    		LogHelper.generalError(e);
    		return new ArrayList();
    	}
    	
    	return getASproperties( conf, xpath );
    }

    /**
     * Uses the single environment taken from configuration.
     */
    public static Object lookup( String name ) throws NamingException {
    	return lookup( name, getArrayListWithJNDIParams() );
    }
    /**
     * Tries each environment in list order and stops at the first successful lookup. If all fail,
     * the last NamingException is rethrown.
     */
    public static Object lookup( String name, List ASpropertiesHashTables ) throws NamingException {
    	Object ref = null;
    	NamingException ne = null;
    	Hashtable ht = null;
    	Context ctx = null;
		boolean found = false;

		Iterator itr = ASpropertiesHashTables.iterator();
		while ( itr.hasNext() && !found ) {
	    	try {
	    		ht = (Hashtable) itr.next();
	    		// Failures in the constructor and in the lookup are both caught, so one bad
	    		// environment only moves the loop on to the next.
	    		ctx = new InitialContext( ht );
	    		ref = ctx.lookup(name);
	    		found = true;
	    	} catch ( NamingException e ) {
	    		ne = e;
	    	}
		}
		// This tests ref, not found, so a lookup that returns null also reaches the throw. An
		// empty list leaves ne null, so a fresh exception naming the entry is thrown instead.
		if ( ref == null ) {
			throw ne != null ? ne : new NamingException( "No JNDI environment to look up " + name );
		}
    	return ref;
    }
    /**
     * The cast to List binds the call to the List overload rather than recursing into this method.
     */
    public static Object lookup( String name, ArrayList ASpropertiesHashTables ) throws NamingException {
    	return lookup( name, (List) ASpropertiesHashTables );
    }
    
    /**
     * Queries configuration on each call instead of caching the result. The parsed value must be a
     * Hashtable, because the operations cast each list element to one.
     */
    private static ArrayList getArrayListWithJNDIParams() {
    	ArrayList al = new ArrayList();
    	al.add(
    			PropertyParser.parse(
    					X4ConfigFactory.get().getValue("x4.server.jndi")
    					)
    	);
    	return al;
    }
    
    public static void rebind( String name, Object object ) throws NamingException {
    	rebind( name, object, getArrayListWithJNDIParams() );
    }
    /**
     * Rebinds only in the first environment that accepts it, so the object ends up in at most one
     * naming service.
     */
    public static void rebind( String name, Object object, List ASpropertiesHashTables ) throws NamingException {
    	NamingException ne = null;
    	Hashtable ht = null;
    	Context ctx = null;
		boolean found = false;
		
		Iterator itr = ASpropertiesHashTables.iterator();
		while ( itr.hasNext() && !found ) {
	    	try {
	    		ht = (Hashtable) itr.next();
	    		ctx = new InitialContext( ht );
	    		ctx.rebind(name, object);
	    		found = true;
	    	} catch ( NamingException e ) {
	    		ne = e;
	    	}
		}
		// Only the last environment's failure is reported, and earlier ones are discarded.
		if ( !found ) {
			throw ne;
		}
		
    	return;
    }
    public static void rebind( String name, Object object, ArrayList ASpropertiesHashTables ) throws NamingException {
    	rebind( name, object, (List) ASpropertiesHashTables );
    	
    }
    
    public static void unbind( String name ) throws NamingException {
    	unbind( name, getArrayListWithJNDIParams());
    }
    /**
     * Stops after the first environment that unbinds without error, so later environments keep any
     * binding of the same name.
     */
    public static void unbind( String name, List ASpropertiesHashTables ) throws NamingException {
    	NamingException ne = null;
    	Hashtable ht = null;
    	Context ctx = null;
		boolean found = false;
    	
		
		Iterator itr = ASpropertiesHashTables.iterator();
		while ( itr.hasNext() && !found ) {
	    	try {
	    		ht = (Hashtable) itr.next();
	    		ctx = new InitialContext( ht );
	    		ctx.unbind(name);
	    		found = true;
	    	} catch ( NamingException e ) {
	    		ne = e;
	    	}
		}
		if ( !found ) {
			throw ne;
		}
    	return;
    }
    public static void unbind( String name, ArrayList ASpropertiesHashTables ) throws NamingException {
    	unbind( name, (List) ASpropertiesHashTables );
    }
    
    /**
     * Every node the XPath selects must be an Element because it is cast. Each becomes one table,
     * so two matching elements produce a two-entry list that lookup tries first to last.
     */
    public static ArrayList getASproperties( Document doc, String xpath ) {
    	ArrayList alAS = new ArrayList();
    	Iterator itr = doc.selectNodes(xpath).iterator();
    	while ( itr.hasNext() ) {
    		alAS.add( getASproperties( (Element) itr.next() ));
    	}
    	return alAS;
    }

}
