/*
 * Reads public fields of one object by name through reflection, with typed helpers that cast the
 * result.
 */
package de.lanritro.integration.util.reflection;

import de.lanritro.integration.logging.LogHelper;

import java.lang.reflect.Field;

public class FieldGetterMethod {
  private Class cl = null;
  private Object obj = null;
  
  protected FieldGetterMethod() {
    // constructor not usable
  }
  
  public FieldGetterMethod(Object obj, Class cl) {
    if (cl == null)
      throw new NullPointerException("Class is null.");

    if (obj == null)
      throw new NullPointerException("Object is null.");

    this.cl = cl;
    this.obj = obj;
  }
  
  public Object readField(String name) throws ReflectionException {
    try {
      // getField sees only public fields, inherited ones included; a missing or inaccessible field
      // is passed to LogHelper.generalError and rethrown as a ReflectionException.
      Field f = cl.getField(name);
      return f.get(obj);
    } 
    catch (Exception e) {
      LogHelper.generalError(e);
      throw new ReflectionException(e);
    }      
  }
  
  public int readIntField(String name) throws ReflectionException {
    // An int field comes back boxed as Integer; any other type fails this cast outside the try, so
    // that failure is not wrapped.
    return ((Integer)readField(name)).intValue();
  }
  
  public String readStringField(String name) throws ReflectionException {
    return (String)readField(name);
  }  
}
