/*
 * Writes one Java result value as XML SAX events under a given tag name. Null becomes an empty
 * element and a String or boxed primitive becomes a text element. Anything else goes to a
 * Serializator from SerializatorBuilder with fresh SerializationRules, after one-dimensional
 * arrays are turned into Lists.
 */
package de.lanritro.integration.adapter.wsadapter.request;

import de.lanritro.integration.util.sax.serializationfw.Serializator;
import de.lanritro.integration.util.sax.serializationfw.SerializatorBuilder;
import de.lanritro.integration.util.sax.serializationfw.rules.descriptor.SerializationRules;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * The SOAP results (as Java objets) must be serialized into XML in
 * an arbitrary form. This class does exactly this action.
 */
public class ResultSerializator {
	/**
	 * Classes whose values are written as plain text using toString; filled once in the static
	 * block and compared by exact class.
	 */
	private static List datatypes;

	/**
	 * Static initialization to set the simple data types.
	 */
	static {
			datatypes = new Vector();
			datatypes.add(int.class);
			datatypes.add(byte.class);
			datatypes.add(short.class);
			datatypes.add(long.class);
			datatypes.add(float.class);
			datatypes.add(double.class);
			datatypes.add(char.class);
			datatypes.add(boolean.class);
			datatypes.add(String.class);
			datatypes.add(Integer.class);
			datatypes.add(Byte.class);
			datatypes.add(Short.class);
			datatypes.add(Long.class);
			datatypes.add(Float.class);
			datatypes.add(Double.class);
			datatypes.add(Character.class);
			datatypes.add(Boolean.class);
	}

	/**
	 * Serializes the input object. It generates an XML
	 * representation of the object.
	 * @param obj  object to serialize.
	 * @param tagname  XML tag name for the object reference.
	 * @param chandler  ContentHandler instance (it process 
	 * the XML tags).
	 * @throws SAXException  if some errors occur.
	 */
	public static void serialize(Object obj, String tagname, ContentHandler chandler) throws SAXException {
		// Null is written as an empty element, so the tag is still present.
		if(obj==null) {
			chandler.startElement("", tagname, tagname, new AttributesImpl());
			chandler.endElement("", tagname, tagname);
		}else if(datatypes.contains(obj.getClass())) {
			chandler.startElement("", tagname, tagname, new AttributesImpl());
			char[] ch = obj.toString().toCharArray();
			chandler.characters(ch, 0, ch.length);
			chandler.endElement("", tagname, tagname);
		}else {
			SerializatorBuilder builder = new SerializatorBuilder();
			//Transform arrays to List (if needed)
			try {
				// Only one-dimensional arrays are converted; for example, an int[][] has dimension
				// 2 and is passed on unchanged.
				if (obj!=null && obj.getClass().isArray() && getDim(obj)==1) {
					if (obj instanceof Object[]) {
						// Object arrays are wrapped as a fixed-size List over the same elements.
						obj = Arrays.asList((Object[])obj);
					} else {
						// Primitive arrays are boxed one element at a time, so int[]{1,2} becomes
						// a Vector of Integer 1 and 2.
						List list = new Vector();
						for (int i = 0; i < Array.getLength(obj); i++) {
							list.add(Array.get(obj, i));
						}
						obj = list;
					}
				}				
				// Any failure from building or running the serializer is printed and rethrown as
				// SAXException.
				Serializator ser = builder.buildSerializator(obj, new SerializationRules());
				ser.serialize(obj, tagname, chandler, builder);
			}catch(Exception ex) {
				ex.printStackTrace();
				throw new SAXException(ex);
			}
		}		
	}

	/**
	 * Obtain the dimension of an array object.
	 * @param array  array to obtain dimension.
	 * @return dimension of parameter.
	 */
	private static int getDim(Object array) {
	     // Counts nesting levels by following component types until a non-array class: String[][]
	     // gives 2 and a non-array gives 0.
	     int dim = 0;
	     Class cls = array.getClass();
	     while (cls.isArray()) {
	         dim++;
	         cls = cls.getComponentType();
	     }
	   return dim;
	}
}
