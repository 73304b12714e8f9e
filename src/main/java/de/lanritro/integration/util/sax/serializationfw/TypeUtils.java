package de.lanritro.integration.util.sax.serializationfw;

import de.lanritro.integration.util.sax.deserializationfw.NoSimpleDataTypeException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;
import java.util.Map;

/**
 * Maps each simple type to the class that has a String constructor used to build its value.
 * String, the eight primitives and their wrappers count as simple.
 */
public class TypeUtils
{
	private static Map primitiveTypesObjects;

	static
	{
		primitiveTypesObjects = new Hashtable();
		primitiveTypesObjects.put(java.lang.String.class, java.lang.String.class);

		primitiveTypesObjects.put(int.class, java.lang.Integer.class);
		primitiveTypesObjects.put(byte.class, java.lang.Byte.class);
		primitiveTypesObjects.put(short.class, java.lang.Short.class);
		primitiveTypesObjects.put(long.class, java.lang.Long.class);
		primitiveTypesObjects.put(float.class, java.lang.Float.class);
		primitiveTypesObjects.put(double.class, java.lang.Double.class);
		primitiveTypesObjects.put(char.class, java.lang.Character.class);
		primitiveTypesObjects.put(boolean.class, java.lang.Boolean.class);

		primitiveTypesObjects.put(java.lang.Integer.class, java.lang.Integer.class);
		primitiveTypesObjects.put(java.lang.Byte.class, java.lang.Byte.class);
		primitiveTypesObjects.put(java.lang.Short.class, java.lang.Short.class);
		primitiveTypesObjects.put(java.lang.Long.class, java.lang.Long.class);
		primitiveTypesObjects.put(java.lang.Float.class, java.lang.Float.class);
		primitiveTypesObjects.put(java.lang.Double.class, java.lang.Double.class);
		primitiveTypesObjects.put(java.lang.Character.class, java.lang.Character.class);
		primitiveTypesObjects.put(java.lang.Boolean.class, java.lang.Boolean.class);
	}

	/**
	 * Only these exact classes count. Types such as BigDecimal or Date are not simple and get
	 * reflected as beans.
	 */
	public static boolean isSimpleDataType(Class cl)
	{
		return primitiveTypesObjects.containsKey(cl);
	}

	public static boolean isArrayType(Class cl)
	{
		return cl.isArray();
	}

	/**
	 * Throws NoSimpleDataTypeException for any class missing from the map.
	 */
	public static Class getClassforPrimitiveType(Class primitiveTypeClass) throws NoSimpleDataTypeException
	{
		Class cl = (Class) primitiveTypesObjects.get(primitiveTypeClass);
		if (cl == null)
			throw new NoSimpleDataTypeException(primitiveTypeClass.toString());
		else
			return cl;
	}

	/**
	 * Builds the value through a public String constructor, or from the first character of the
	 * value for char and Character. For example, int.class with "42" gives
	 * new Integer("42"). A non-simple class is used as it is and needs its own String constructor,
	 * or else NoSuchMethodException is thrown.
	 */
	public static Object getValueforType(Class cl, String value) throws NoSimpleDataTypeException, NoSuchMethodException, IllegalAccessException, InstantiationException, InvocationTargetException
	{
		Class implClass = cl;
		// zwei moegliche Arten um konkretes Objekt fuer einen primitiven Typ zu erzeugen (Character, String)
		// oder den jeweils korrespondierenden primitiven Typ (int, byte, char, boolean etc.)
		if (isSimpleDataType(cl))
			implClass = getClassforPrimitiveType(cl);
		if (implClass == java.lang.Character.class)
			return new Character(value.charAt(0));

		Constructor cons = implClass.getConstructor(new Class[] { String.class });
		return cons.newInstance(new Object[] { value });
	}
}
