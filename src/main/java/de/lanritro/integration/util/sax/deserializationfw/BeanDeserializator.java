/*
 * Fills one bean from the SAX events of its content. The bean is created with the class's
 * no-argument constructor, and each first-level child element names a property. That property's
 * setter receives either the element's text or, when the element carries a class attribute, an
 * object built by a nested deserializator from DeserializatorFactory. Start, end and text events
 * inside such an element go to the nested deserializator until the element closes, and getObject
 * then hands back the filled bean.
 */
package de.lanritro.integration.util.sax.deserializationfw;

import de.lanritro.integration.logging.LogHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Stack;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * bean deserialization.
 *
 */

public class BeanDeserializator implements Deserializator {

  private static final Logger logger = Logger.getLogger(BeanDeserializator.class);

  /**
   * Holds only the bean under construction; setters pop it, set a value and push it back, and
   * getObject removes it, so getObject can be called only once.
   */
  private Stack stack = new Stack();
  /**
   * Depth relative to this handler; level 1 means a property element.
   */
  private int level = 0;
  private StringBuffer value = new StringBuffer();
  private boolean buffering = false;
  private boolean indeserialization = false;
  private Deserializator deser = null;

  /**
   * Erzeugt ein <code>BeanDeserializator</code>
   *
   * @param String className
   * @throws ClassNotFoundException
   * @throws InstantiationException
   * @throws IllegalAccessException
   */
  public BeanDeserializator (String className) throws ClassNotFoundException, InstantiationException,
      IllegalAccessException {
    stack.push(Class.forName(className).newInstance());
  }

  /* (non-Javadoc)
   * @see org.xml.sax.ContentHandler#startDocument()
   */
  public void startDocument () throws SAXException {}

  /* (non-Javadoc)
   * @see org.xml.sax.ContentHandler#endDocument()
   */
  public void endDocument () throws SAXException {}

  /* (non-Javadoc)
   * @see org.xml.sax.ContentHandler#startElement(String,String,String,org.xml.sax.Attributes)
   */
  public void startElement (String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
    level++;
    if (level == 1) {
      // With a class attribute, the property value is built from the element's children by
      // whatever DeserializatorFactory returns for that class and the optional collection
      // attribute; without one, the element's text is buffered as a plain value.
      if (atts.getValue("class") != null) {
        indeserialization = true;
        try {
          deser = DeserializatorFactory.create(atts.getValue("class"), atts.getValue("collection"));
        } catch (Exception e) {
          LogHelper.generalError(e);
          throw new SAXException(e);
        }
      } else {
        buffering = true;
      }
    } else {
      if (indeserialization) {
        // Deserialisierung Unterelemnt
        deser.startElement(namespaceURI, localName, qName, atts);
        return;
      }
    }
  }

  /* (non-Javadoc)
   * @see org.xml.sax.ContentHandler#endElement(String,String,String)
   */
  public void endElement (String namespaceURI, String localName, String qName) throws SAXException {
    if (indeserialization) {
      if (level == 1) {
        Object o = stack.pop();
        indeserialization = false;
        try {
          logger.debug("::::::set" + localName);
          // Example: for an element Address carrying a class attribute, the nested result is
          // passed to the setter matched by the name setAddress.
          setProperty(o, "set" + localName, deser.getObject());
          logger.debug("\tset" + localName);
        } catch (Exception e) {
          LogHelper.generalError(e);
          throw new SAXException(e);
        }
        stack.push(o);
      } else {
        deser.endElement(namespaceURI, localName, qName);
      }
      // While delegating, the depth is lowered on every end tag, including nested ones, so the
      // property element's own end tag is recognised at level 1.
      level--;
      return;
    } else {
      if (level == 1) {
        buffering = false;
        try {
          Object o = stack.pop();
          // Example: an element Name with text Alice calls the setter matched by setName with
          // Alice, converted first if that setter takes a simple type.
          setProperty(o, "set" + localName, value.toString());
          stack.push(o);
        } catch (Exception e) {
          LogHelper.generalError(e);
          throw new SAXException(e);
        }
        // Clearing the buffer after the set keeps this property's text out of the next property.
        value.delete(0, value.length());
        level--;
        indeserialization = false;
      }
    }
  }

  /* (non-Javadoc)
   * @see org.xml.sax.ContentHandler#characters(char[], int, int)
   */
  public void characters (char[] ch, int start, int length) throws SAXException {
    if (indeserialization) {
      deser.characters(ch, start, length);
      return;
    }
    if (buffering) {
      value.append(ch, start, length);
    }
  }

  /* (non-Javadoc)
   * @see org.xml.sax.ContentHandler#setDocumentLocator(org.xml.sax.Locator)
   */
  public void setDocumentLocator (Locator locator) {}

  /* (non-Javadoc)
   * @see org.xml.sax.ContentHandler#startPrefixMapping(java.lang.String, java.lang.String)
   */
  public void startPrefixMapping (String prefix, String uri) throws SAXException {}

  /* (non-Javadoc)
   * @see org.xml.sax.ContentHandler#endPrefixMapping(java.lang.String)
   */
  public void endPrefixMapping (String prefix) throws SAXException {}

  /* (non-Javadoc)
   * @see org.xml.sax.ContentHandler#ignorableWhitespace(char[], int, int)
   */
  public void ignorableWhitespace (char[] ch, int start, int length) throws SAXException {}

  /* (non-Javadoc)
   * @see org.xml.sax.ContentHandler#processingInstruction(java.lang.String, java.lang.String)
   */
  public void processingInstruction (String target, String data) throws SAXException {}

  /* (non-Javadoc)
   * @see org.xml.sax.ContentHandler#skippedEntity(java.lang.String)
   */
  public void skippedEntity (String name) throws SAXException {}

  /**
   * Setzt eine Property ueber den passenden Setter.
   * @param Object obj
   * @param String methodName
   * @param Object param
   * @throws NoSuchMethodException
   * @throws InvocationTargetException
   * @throws InstantiationException
   * @throws IllegalAccessException
   * @throws NoSimpleDataTypeException
   */
  private void setProperty (Object obj, String methodName, Object param) throws NoSuchMethodException,
      InvocationTargetException, InstantiationException, IllegalAccessException, NoSimpleDataTypeException {
    // Methode des korresspondierenden obj finden
    Class[] paramTypes = new Class[1];
    paramTypes[0] = param.getClass();
    Class objClass = obj.getClass();

    Method[] ms = objClass.getMethods();

    for (int i = 0; i < ms.length; i++) {
      int modifier = ms[i].getModifiers();
      // Matching ignores case, so an element named Name or name selects setName; getMethods
      // includes inherited public setters, and the first public instance method with one parameter
      // wins.
      if (!ms[i].getName().equalsIgnoreCase(methodName) || (!Modifier.isPublic(modifier))
          || (Modifier.isStatic(modifier)) || (Modifier.isAbstract(modifier)) || (Modifier.isNative(modifier))) {
        continue;
      }
      if (ms[i].getParameterTypes().length != 1) {
        continue;
      }

      Class cl = ms[i].getParameterTypes()[0];
      Object[] params = new Object[1];

      // A parameter of simple type gets the value converted by TypeUtils, which requires the value
      // to be the buffered String; any other parameter type receives the value as it is.
      if (TypeUtils.isSimpleDataType(cl)) {
        params[0] = TypeUtils.getValueforType(cl, (String) param);
      } else {
        params[0] = param;
      }

      ms[i].invoke(obj, params);
      // Only one setter is invoked; if none matches, the loop ends and the value is dropped
      // without an error.
      return;
    }
  }

  /**
   * Return das deserialisierte Objekt.
   * @return Object
   */
  public Object getObject () {
    return stack.pop();
  }
}
