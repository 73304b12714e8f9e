/*
 * Writes public fields of one object by name through reflection, converting string input to the
 * field's type or adding entries to a map field.
 */
package de.lanritro.integration.util.reflection;

import de.lanritro.integration.logging.LogHelper;

import java.lang.reflect.Field;
import java.util.Map;

public class FieldSetterMethod {
  private Class cl = null;
  private Object obj = null;
  
  protected FieldSetterMethod() {
    // constructor not usable
  }
  
  public FieldSetterMethod(Object obj, Class cl) {
    if (cl == null)
      throw new NullPointerException("Class is null.");

    if (obj == null)
      throw new NullPointerException("Object is null.");
    
    this.cl = cl;
    this.obj = obj;
  }
  
  public void setField(String name, Object value) throws ReflectionException {
    try {
      Field f = cl.getField(name);
      f.set(obj, value);
    } catch (Exception e) {
      LogHelper.generalError(e);
      throw new ReflectionException(e);
    }    
  }
  
  public void setIntField(String name, int value) throws ReflectionException {
    // Boxes the int and goes through the Object overload; a String argument instead selects the
    // converting overload below.
    setField(name, new Integer(value));
  }
  
  public void setField(String name, String value) throws ReflectionException {
    try {
      Field f = cl.getField(name);

      if (f.getType().equals(int.class)) {
        // A null or blank string leaves an int field unchanged; otherwise the untrimmed text is
        // parsed, so "42" sets 42 while " 42" fails.
        if (value != null && value.trim().length() > 0) {
          f.set(obj, new Integer(value));
        }
      } else if (f.getType().equals(java.lang.String.class)) {
        f.set(obj, value);
      } else if (f.getType().equals(byte[].class)) {
        f.set(obj, value.getBytes());
      } else if (f.getType().equals(java.lang.Character.class)) {
        // Only the boxed Character type is handled, taking the first character, so "abc" sets 'a';
        // a primitive char field falls to the unsupported branch.
        f.set(obj, new Character(value.toCharArray()[0]));
      } else {
        throw new ReflectionException("Unsupported type [" + name + "," + f.getType() + "].");
      }
    } catch (Exception e) {
      LogHelper.generalError(e);
      throw new ReflectionException(e);
    }
  }
  
  public void putToMap(String name, String key, String value) throws ReflectionException {
    try {
      Field f = cl.getField(name);
      if (Map.class.isAssignableFrom(f.getType())) {
        // The map is the field's current instance, so it must already exist; put replaces any
        // earlier value for the same key.
        Map map = (Map) f.get(obj);
        map.put(key, value);
      } else {
        throw new ReflectionException("Unsupported type [" + name + "," + f.getType() + "].");
      }
    } catch (Exception e) {
      LogHelper.generalError(e);
      throw new ReflectionException(e);
    }
  }
}
