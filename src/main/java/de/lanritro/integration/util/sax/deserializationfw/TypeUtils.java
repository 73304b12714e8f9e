package de.lanritro.integration.util.sax.deserializationfw;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;
import java.util.Map;

/**
 * Diese Klasse bieted statische methoden bzw. stellt statische felder zur verfuegung
 * welche fuer das deserialisieren/zuordnen von datentypen bzw. objekten hilfreich sind.
 */
public class TypeUtils {

	/**
	 * Keys are primitive classes, their wrappers and String; values are the classes whose String
	 * constructor builds the value.
	 */
	private static Map primitiveTypesObjects = new Hashtable();
	/**
	 * Keys are type names and are case-sensitive, so "String" matches but "string" does not. There
	 * is no "char" entry.
	 */
	private static Map primitiveSOAPTypesObjects = new Hashtable();
	
	static{
		primitiveTypesObjects.put(String.class, String.class);
		primitiveTypesObjects.put(int.class, Integer.class);
		primitiveTypesObjects.put(byte.class, Byte.class);
		primitiveTypesObjects.put(short.class, Short.class);
		primitiveTypesObjects.put(long.class, Long.class);
		primitiveTypesObjects.put(float.class, Float.class);
		primitiveTypesObjects.put(double.class, Double.class);
		primitiveTypesObjects.put(char.class, Character.class);
		primitiveTypesObjects.put(boolean.class, Boolean.class);
		//Wrappertypen ebenfalls als einfache Datentypen fuehren
		primitiveTypesObjects.put(Integer.class, Integer.class);
		primitiveTypesObjects.put(Byte.class, Byte.class);
		primitiveTypesObjects.put(Short.class, Short.class);
		primitiveTypesObjects.put(Long.class, Long.class);
		primitiveTypesObjects.put(Float.class, Float.class);
		primitiveTypesObjects.put(Double.class, Double.class);
		primitiveTypesObjects.put(Character.class, Character.class);
		primitiveTypesObjects.put(Boolean.class, Boolean.class);
		
		// The value for both "byte" and "byte[]" is Byte.class.
		primitiveSOAPTypesObjects.put("String", String.class);
		primitiveSOAPTypesObjects.put("int", Integer.class);
		primitiveSOAPTypesObjects.put("byte", Byte.class);
		primitiveSOAPTypesObjects.put("byte[]", Byte.class);
		primitiveSOAPTypesObjects.put("short", Short.class);
		primitiveSOAPTypesObjects.put("long", Long.class);
		primitiveSOAPTypesObjects.put("float", Float.class);
		primitiveSOAPTypesObjects.put("double", Double.class);
		primitiveSOAPTypesObjects.put("boolean", Boolean.class);
	}

	/**
	 * Hilfsfunktion die ueberprueft ob es sich um ein primitiven Datentyp handelt.
	 * @param cl Klasse bzw. primitiver Datentyp.
	 * @return true = es handelt sich um einen primitiven Datentyp, sonst false
	 */
	public static boolean isSimpleDataType(Class cl) {
		// Hashtable rejects null keys, so a null argument throws NullPointerException instead of
		// returning false.
		return primitiveTypesObjects.containsKey(cl);
	}

	/**
	 * Hilfsfunktion die ueberprueft ob es sich um ein primitiven SOAP Datentyp handelt.
	 * @param type SOAP Datentyp als String
	 * @return true = es handelt sich um einen primitiven Datentyp, sonst false
	 */
	public static boolean isSimpleSOAPDataType(String type) {
		return primitiveSOAPTypesObjects.containsKey(type);
	}
	
	/**
	 * Hilfsfunktion die ueberprueft ob es sich um ein Array handelt.
	 * @param cl Klasse
	 * @return true = es handelt sich um ein Array, sonst false.
	 */
	public static boolean isArrayType(Class cl){
		return cl.isArray();
	}
	
	public static Class getClassforPrimitiveType(Class primitiveTypeClass) throws NoSimpleDataTypeException {
		// Maps a primitive to its wrapper, for example int.class to Integer.class. A null argument
		// throws NullPointerException from the Hashtable.
		Class cl = (Class)primitiveTypesObjects.get(primitiveTypeClass);	
		if(cl == null)
			throw new NoSimpleDataTypeException(primitiveTypeClass.toString());
		return cl;
	}
	
	public static Class getClassforSOAPPrimitiveType(String type) throws NoSimpleDataTypeException {
		// A type that is not in the table gives NoSimpleDataTypeException with the type name as
		// the message.
		Class cl = (Class)primitiveSOAPTypesObjects.get(type);	
		if(cl == null)
			throw new NoSimpleDataTypeException(type);
		return cl;
	}
	
	/**
	 * Liefert fuer eine Klasse und ein Object welches die Klasse repraesentiert einen valuesString
	 * das entsprechende Object.
	 * @param cl	Klasse fuer die das Object ermittelt werden soll
	 * @param value String welcher das Object repraesentiert (z.B. "132" fuer Integer(132)
	 * @return Object z.B. java.lang.Integer(132). 
	 * @throws NoSimpleDataTypeException es wurde keine Java Wrapperklasse ermittelt
	 * @throws NoSuchMethodException Konstruktor zum erstellen bzw. instanziieren des Objects wurde nicht gefunden
	 * @throws IllegalAccessException Konstruktor konnte nicht aufgerufen werden
	 * @throws InstantiationException es wurde nichts instanziiert
	 * @throws InvocationTargetException Ziel konnte nicht aufgerufen werden
	 */
	public static Object getValueforType(Class cl, String value) throws NoSimpleDataTypeException, NoSuchMethodException, IllegalAccessException, InstantiationException, InvocationTargetException{

		// A class outside the table is used as it is and needs a public constructor that takes one
		// String.
		Class implClass = cl;
		// Primitive classes have no constructors, so they are swapped for their wrapper first. For
		// example, int with "132" gives Integer(132).
		if(isSimpleDataType(cl))
			implClass = getClassforPrimitiveType(cl);
		// Character has no String constructor, so char and Character take the first character.
		if (implClass == java.lang.Character.class)
			return new Character(value.charAt(0));

		final Class[] paramTypes = new Class[1];
		paramTypes[0] = String.class;

		Constructor cons = implClass.getConstructor(paramTypes);

		final Object[] params = new Object[1];
		params[0] = value;

		// A parse failure such as Integer("abc") arrives wrapped in InvocationTargetException.
		// Boolean("abc") gives false without an exception.
		return cons.newInstance(params);
	}
	
	/**
	 * Liefert fuer den SOAP Typ und ein Object welches diesen repraesentiert einen valuesString
	 * das entsprechende Object.
	 * @param type	String der den SOAP Typ angibt
	 * @param value String welcher das Object repraesentiert (z.B. "132" fuer Integer(132)
	 * @return Object z.B. java.lang.Integer(132). 
	 * @throws NoSimpleDataTypeException es wurde keine Java Wrapperklasse ermittelt
	 * @throws NoSuchMethodException Konstruktor zum erstellen bzw. instanziieren des Objects wurde nicht gefunden
	 * @throws IllegalAccessException Konstruktor konnte nicht aufgerufen werden
	 * @throws InstantiationException es wurde nichts instanziiert
	 * @throws InvocationTargetException Ziel konnte nicht aufgerufen werden
	 */
	public static Object getValueforSOAPType(String type, String value) throws NoSimpleDataTypeException, NoSuchMethodException, IllegalAccessException, InstantiationException, InvocationTargetException{

		// Only names in the SOAP table get a class here.
		Class implClass = null;
		if(isSimpleSOAPDataType(type))
			implClass = getClassforSOAPPrimitiveType(type);
		else
			throw new NoSimpleDataTypeException(type);

		final Class[] paramTypes = new Class[1];
		paramTypes[0] = String.class;

		Constructor cons = implClass.getConstructor(paramTypes);

		final Object[] params = new Object[1];
		params[0] = value;

		return cons.newInstance(params);
	}

}
