/*
 * Resolves XML schema type names to Java classes. A shared static table maps built-in names by
 * local part only, and each instance keeps its own table of complex types keyed by full qualified
 * name. getType checks the built-in table first and then the instance table, and throws
 * UnabletoLoadClassException when neither matches.
 */
package de.lanritro.integration.adapter.wsadapter.request;

import java.util.Hashtable;
import java.util.Map;

import javax.xml.namespace.QName;

public class TypeMappingRepository {

	private static Map datatypes=new Hashtable();
	static {
		datatypes.put(new QName("int"),int.class);
		datatypes.put(new QName("base64Binary"),byte[].class);
		datatypes.put(new QName("double"),double.class);
		datatypes.put(new QName("boolean"),boolean.class);
		datatypes.put(new QName("byte"),byte.class);
		datatypes.put(new QName("float"),float.class);
		datatypes.put(new QName("long"),long.class);
		datatypes.put(new QName("short"),short.class);
		datatypes.put(new QName("string"),String.class);
	}
	
	private Map complexdatatypes=new Hashtable();
	
	public void addType(String ns,String id,Class cl) {
		complexdatatypes.put(new QName(ns,id),cl);
	}
	public Class getType(String ns,String id) throws UnabletoLoadClassException {
		return(getType(new QName(ns,id)));
	}
	public Class getType(QName qName) throws UnabletoLoadClassException {
		// The namespace is dropped here, so ("urn:a","string") resolves to String.class, and a
		// complex type whose local part is "int" is always shadowed.
		Object o=datatypes.get(new QName(qName.getLocalPart()));
		if(o!=null) {
			return((Class)o);
		}
		o=complexdatatypes.get(qName);
		if(o!=null) {
			return((Class)o);
		}
		// The message lists the whole complex type table to show what was registered.
		throw(new UnabletoLoadClassException(qName.toString()+"["+complexdatatypes+"]"));
		
	}
	public Map getTypeMapping() {
		return(complexdatatypes);
	}
	
}
