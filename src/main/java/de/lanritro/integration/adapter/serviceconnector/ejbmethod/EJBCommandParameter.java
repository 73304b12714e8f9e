/*
 * Holds one typed argument for an EJBCommand. Each setter stores its value and records its type,
 * so the last setter called decides what getValue returns. Primitive setters record the primitive
 * class, and getValue hands back the matching wrapper object.
 */
package de.lanritro.integration.adapter.serviceconnector.ejbmethod;

public class EJBCommandParameter {
  private int intValue;
  private byte byteValue;
  private short shortValue;
  private long longValue;
  private float floatValue;
  private double doubleValue;
  private char charValue;
  private boolean booleanValue;
  private  Object objValue;
  /**
   * This stays null until a setter runs, and getValue then returns null.
   */
  private Class typeClass;

  public void setBooleanValue(boolean booleanValue) {
    this.booleanValue = booleanValue;
    typeClass= boolean.class;
  }
  public void setByteValue(byte byteValue) {
    this.byteValue = byteValue;
    typeClass= byte.class;
  }
  public void setDoubleValue(double doubleValue) {
    this.doubleValue = doubleValue;
    typeClass= double.class;
  }
  public void setFloatValue(float floatValue) {
    this.floatValue = floatValue;
    typeClass= float.class;
  }
  public void setCharValue(char charValue) {
    this.charValue = charValue;
    typeClass= char.class;
  }
  public void setIntValue(int intValue) {
    this.intValue = intValue;
    typeClass= int.class;
  }
  public void setLongValue(long longValue) {
    this.longValue = longValue;
    typeClass= long.class;
  }
  public void setShortValue(short shortValue) {
    this.shortValue = shortValue;
    typeClass= short.class;
  }
  /**
   * Null is rejected because the recorded type comes from the value's runtime class.
   */
  public void setObjValue(Object objValue) {
    if(objValue==null){
      throw new NullPointerException("EJBCommandParameter: objValue is null");
    }
    this.objValue = objValue;
    typeClass= objValue.getClass();
  }
  public void setStringValue(String stringValue) {
    if(stringValue==null) {
      throw new NullPointerException("EJBCommandParameter: stringValue is null");
    }
    // Strings share the object slot, so getValue returns them through its final fallback.
    this.objValue = stringValue;
    typeClass=String.class;
  }
  /**
   * The recorded type is compared against each primitive class, and anything else returns
   * objValue. For example, setIntValue(5) followed by setStringValue("x") returns "x", while the
   * reverse order returns Integer 5; the older value stays stored but is ignored.
   */
  public Object getValue() {
    if(typeClass == null) {
      return null;
    }
    if(typeClass.equals(int.class)) {
      return new Integer(intValue);
    }
    else if(typeClass.equals(short.class)) {
      return new Short(shortValue);
    }
    else if(typeClass.equals(byte.class)) {
      return new Byte(byteValue);
    }
    else if(typeClass.equals(long.class)) {
      return new Long(longValue);
    }
    else if(typeClass.equals(float.class)) {
      return new Float(floatValue);
    }
    else if(typeClass.equals(boolean.class)) {
      return new Boolean(booleanValue);
    }
    else if(typeClass.equals(double.class)) {
      return new Double(doubleValue);
    }
    else if(typeClass.equals(char.class)) {
      return new Character(charValue);
    }
    return objValue;
  }
  public Class getType() {
    return typeClass;
  }
  public String toString() {
    return new StringBuilder("EJBCommandParameter [").append(getValue()).append(",").append(typeClass).append("]").toString();
  }
}
