/*
 * Describes one remote method call as a name plus an ordered parameter list and runs it by
 * reflection on a given EJBObject. The id names the element under which the result is serialized.
 */
package de.lanritro.integration.adapter.serviceconnector.ejbmethod;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.ejb.EJBObject;

public class EJBCommand {
  private String id = "result";
  private String methodName = "";
  private List parameters = new Vector();

  public void setId(String id) {
    this.id = id;
  }
  public void setMethodName(String methodName) {
    this.methodName = methodName;
  }
  public void addParameter(EJBCommandParameter commandParameter) {
    parameters.add(commandParameter);
  }

  /**
   * Parameters are unwrapped in insertion order. The first public method whose trimmed name equals
   * the trimmed methodName and whose parameter count matches is invoked. Parameter types are not
   * compared, so among overloads of the same arity, order of getMethods decides and a type
   * mismatch surfaces as IllegalArgumentException. When no method matches, null is returned, which
   * looks the same as a null result.
   */
  public Object execute(EJBObject ejbObject) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException{
    Object[] paramValues = new Object[parameters.size()];
    int i=0;

    Iterator it = parameters.iterator();
    while(it.hasNext()) {
      EJBCommandParameter param = (EJBCommandParameter)it.next();
      paramValues[i++] = param.getValue();
    }
    Method[] ms = ejbObject.getClass().getMethods();
    for(int j=0;j<ms.length;j++){
      if(ms[j].getName().trim().equals(methodName.trim())) {
        if(ms[j].getParameterTypes().length == parameters.size()) {
          try{
            return ms[j].invoke(ejbObject, paramValues);
          }catch(IllegalArgumentException invTex){
            throw invTex;
          }
        }
      }
    }
    return null;
  }
  public String getId() {
    return id;
  }
  public String toString() {
    return new StringBuilder("EJBCommand: [methodName:").append(methodName).append(",").append(parameters).append("]").toString();
  }
}
