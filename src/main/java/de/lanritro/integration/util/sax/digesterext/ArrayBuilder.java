package de.lanritro.integration.util.sax.digesterext;

import java.lang.reflect.Array;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.beanutils.converters.AbstractArrayConverter;
import org.apache.commons.beanutils.converters.BooleanArrayConverter;
import org.apache.commons.beanutils.converters.ByteArrayConverter;
import org.apache.commons.beanutils.converters.CharacterArrayConverter;
import org.apache.commons.beanutils.converters.DoubleArrayConverter;
import org.apache.commons.beanutils.converters.FloatArrayConverter;
import org.apache.commons.beanutils.converters.IntegerArrayConverter;
import org.apache.commons.beanutils.converters.LongArrayConverter;
import org.apache.commons.beanutils.converters.ShortArrayConverter;

/**
 * Diese Klasse wird von einem {@link ArrayBuilderRule} Objekt instanziiert, mit werten gefuellt
 * und anschliessend in ein Array umgewandelt.
 * Ist die Arrays Typ ein primitiver, so wird das ArrayConverter Objekt von commons-beanutils fuer die
 * Konvertierung verwendet. Ist der Typ ein nicht primitiver, so kommt das 
 * java.util.List Array
 * Mechanismus zum einsatz.
 * @see ArrayBuilderRule
 * @see AddElementToArrayRule
 */
public class ArrayBuilder {

	/**
	 * Liste mit allen Elementen welche dem Array uebergeben werden sollen.
	 */
	private List elementStore = new Vector();
	
	/**
	 * Klasse der Komponenten die im Array gespeichert werden sollen.
	 */
	private Class componentClass;

	/**
	 * Liste mit allen primitiven Datentypen welche typkonvertiert werden koennen
	 */
	private static Map arrayConverters = new Hashtable();

	/**
	 * Liste mit primitiven Datentypen die entsprechenden string werden.
	 */
	private static Map primitiveTypes = new Hashtable();

	/**
	 * Statischer Block dient dazu die {@link #arrayConverters} Variable und {@link #primitiveTypes} Variable
	 * zu befuellen
	 */
	static {
		// Keys are primitive classes only, so a wrapper such as Integer takes the object-array
		// path in toArray.
		arrayConverters.put(int.class, new IntegerArrayConverter());
		arrayConverters.put(byte.class, new ByteArrayConverter());
		arrayConverters.put(short.class, new ShortArrayConverter());
		arrayConverters.put(long.class, new LongArrayConverter());
		arrayConverters.put(float.class, new FloatArrayConverter());
		arrayConverters.put(double.class, new DoubleArrayConverter());
		arrayConverters.put(char.class, new CharacterArrayConverter());
		arrayConverters.put(boolean.class, new BooleanArrayConverter());

		// Class.forName cannot resolve primitive names, so primitives are selected with literal
		// strings such as "Integer.TYPE".
		primitiveTypes.put("Integer.TYPE", int.class);
		primitiveTypes.put("Byte.TYPE", byte.class);
		primitiveTypes.put("Short.TYPE", short.class);
		primitiveTypes.put("Long.TYPE", long.class);
		primitiveTypes.put("Float.TYPE", float.class);
		primitiveTypes.put("Double.TYPE", double.class);
		primitiveTypes.put("Character.TYPE", char.class);
		primitiveTypes.put("Boolean.TYPE", boolean.class);
	}

	/**
	 * Konstruktor.
	 * @param className String der den Typ der Array Komponenten angibt. Es kann sich hierbei um
	 * klassen oder primitiven typen handeln und zusaetzlich unterstuetzt dieser Parameter das
	 * <B>Dot Type</B> Attribute mit dem man primitive typen wie z.B. int als String uebergeben kann.
	 * Wie folgt: <B>Integer.TYPE</B>
	 * @throws ClassNotFoundException Fehler beim ermitteln des Klassentyps.
	 */
	public ArrayBuilder(String className) throws ClassNotFoundException {

		//Nullpointercheck
		if(className == null)
			throw new NullPointerException("ArrayBuilder.elementclass");

		// Names missing from the table must be fully qualified class names; otherwise
		// ClassNotFoundException propagates.
		if (primitiveTypes.containsKey(className)) {
			componentClass = (Class) primitiveTypes.get(className);
		} else {
			componentClass = Class.forName(className);
		}
	}

	/**
	 * Fuegt dem ArrayBuilder Objekt ein weiteres Element hinzu (wird von der Regel 
	 * {@link AddElementToArrayRule} verwendet).
	 * @param obj Objekt welches zum Array hinzugefuegt werden soll.
	 */
	public void addElement(Object obj) {
		// Elements are kept in the order they are added, which becomes the array order.
		elementStore.add(obj);
	}

	/**
	 * Wird von {@link ArrayBuilderRule#end(String, String)} verwendet um das Array welches alle Elemente enthaelt,
	 * insofern notwendig, zu konvertieren.
	 * Ist der Typ der Array Komponenten ein primitiver, so wird das ArrayConverter Objekt von commons-beanutils 
	 * fuer die
	 * Konvertierung verwendet. Ist der Typ ein nicht primitiver, so kommt das 
	 * java.util.List Array
	 * Mechanismus zum einsatz.
	 * @return Objekt, insofern notwendig konvertiertes, welches nicht mehr markiert ist,
	 * bzw. keinen rueckschluss zulaesst um welchen Objekttyp es sich dabei urspruenglich handelte.
	 */
	public Object toArray() {
		// The primitive path copies the elements into a String[], so every element must be a
		// String, otherwise ArrayStoreException. For example, "1" and "2" with Integer.TYPE give
		// int[]{1, 2}.
		if (arrayConverters.containsKey(componentClass)) {
			AbstractArrayConverter arrayConverter = (AbstractArrayConverter) arrayConverters.get(componentClass);
			return arrayConverter.convert(componentClass, (String[])elementStore.toArray(new String[elementStore.size()]));
		} else {
			// The array is created with componentClass as its element type, so every element must
			// be an instance of it. An empty store gives a zero-length array.
			return (Object[]) elementStore.toArray((Object[])Array.newInstance(componentClass, elementStore.size()));
		}
	}
}
