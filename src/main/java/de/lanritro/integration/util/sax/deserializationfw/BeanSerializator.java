/*
 * Turns an object into SAX events inside one element named by the caller. For types that TypeUtils
 * treats as simple, the element holds the object's toString text. Otherwise it holds one child per
 * public, non-static, non-abstract, non-native, zero-argument method whose name starts with "get"
 * or "is". Each child value is written by a fresh BeanSerializator, so nesting follows the object
 * graph. A null getter result writes nothing.
 */
package de.lanritro.integration.util.sax.deserializationfw;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.apache.commons.codec.binary.Base64;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * bean serialisation.
 *
 */
public class BeanSerializator {
  /**
   * Never null; the constructor rejects null.
   */
  private Object beanObject;

  /**
   * @param bean to serialize 
   */
  public BeanSerializator (Object bean) {
    if (bean == null) {
      throw new NullPointerException("BeanSerializator: bean is null.");
    }
    this.beanObject = bean;
  }

  /**
   * @param elname XML element name
   * @param chandler ContentHandler
   * @throws IllegalAccessException
   * @throws InvocationTargetException
   * @throws SAXException
   */
  public void serialize (String elname, ContentHandler chandler) throws IllegalAccessException,
      InvocationTargetException, SAXException {
    if (chandler == null) {
      throw new NullPointerException("BeanSerializator: ContentHandler is null.");
    }
    // Opens with an empty namespace URI and no attributes; the endElement at the end closes it
    // after every child event.
    chandler.startElement("", elname, elname, new AttributesImpl());

    Class cl = beanObject.getClass();
    if (!TypeUtils.isSimpleDataType(cl)) {
      // getMethods includes inherited public methods, so child element order follows the array
      // that reflection returns.
      Method[] ms = cl.getMethods();
      for (int i = 0; i < ms.length; i++) {
        int modifier = ms[i].getModifiers();
        if ((!Modifier.isPublic(modifier)) || (Modifier.isStatic(modifier)) || (Modifier.isAbstract(modifier))
            || (Modifier.isNative(modifier))) {
          continue;
        }
        // Only zero-argument methods qualify, because invoke is later called with no arguments.
        if (ms[i].getParameterTypes().length != 0) {
          continue;
        }
        // For example, getName yields child "Name" and isActive yields "Active".
        if ((ms[i].getName().startsWith("get")) || (ms[i].getName().startsWith("is"))) {
          // Array Type?
          if (TypeUtils.isArrayType(ms[i].getReturnType())) {
            serializeArray(ms[i], chandler);
          } else {
            serialize(ms[i], chandler);
          }
        }
      }
    } else {
      // simple datatype --> serialize
      serializeSimpleDataType(chandler);
    }
    chandler.endElement("", elname, elname);
  }

  /**
   * @param method Method
   * @param chandler ContentHandler
   * @throws IllegalAccessException
   * @throws InvocationTargetException
   * @throws SAXException
   */
  private void serialize (Method method, ContentHandler chandler) throws IllegalAccessException,
      InvocationTargetException, SAXException {
    // An exception thrown inside the getter reaches the caller wrapped in
    // InvocationTargetException.
    Object o = method.invoke(beanObject);
    if (o != null) {
      BeanSerializator serializator = new BeanSerializator(o);
      serializator.serialize(getmethodName(method), chandler);
    }
  }

  /**
   * @param chandler ContentHandler
   * @throws SAXException
   */
  private void serializeSimpleDataType (ContentHandler chandler) throws SAXException {
    char[] tmp = beanObject.toString().toCharArray();
    chandler.characters(tmp, 0, tmp.length);
  }

  /**
   * @param method Method
   * @param chandler ContentHandler
   * @throws IllegalAccessException
   * @throws InvocationTargetException
   * @throws SAXException
   */
  private void serializeArray (Method method, ContentHandler chandler) throws IllegalAccessException,
      InvocationTargetException, SAXException {
    Object o = method.invoke(beanObject);
    if (o != null) {
      // For example, a two-entry array from getItems yields two sibling "Items" elements; a null
      // entry makes the constructor throw NullPointerException.
      int l = Array.getLength(o);
      if (!(o instanceof byte[])) {
        for (int i = 0; i < l; i++) {
          BeanSerializator serializator = new BeanSerializator(Array.get(o, i));
          serializator.serialize(getmethodName(method), chandler);
        }
      } else {
        byte[] buff = (byte[]) o;
        // A byte array is not split per byte. It becomes one element whose text is its Base64
        // encoding.
        buff = Base64.encodeBase64(buff);
        char[] ch = new String(buff).toCharArray();
        String name = getmethodName(method);
        chandler.startElement("", name, name, new AttributesImpl());
        chandler.characters(ch, 0, ch.length);
        chandler.endElement("", name, name);
      }
    }
  }

  /**
   * @param method Method
   * @return XML element name
   */
  private String getmethodName (Method method) {
    if (method.getName().startsWith("is")) {
      return method.getName().substring(2);
    } else if (method.getName().startsWith("get")) {
      return method.getName().substring(3);
    }
    // Only reachable for other prefixes; the shown callers pass only methods already filtered to
    // "get" or "is".
    return "unknown";
  }
}
