/*
 * Holds one configured rule: the target class, an ordered list of event and ignore entries filled
 * by the parser, whether the rule also covers subclasses, and an optional serializer.
 * SerializationRules indexes rules by getRuleClass and checks isForExtended when matching a
 * subclass.
 */
package de.lanritro.integration.util.sax.serializationfw.rules.descriptor;

import de.lanritro.integration.util.sax.serializationfw.ConfigurableSerializator;
import de.lanritro.integration.util.sax.serializationfw.Serializator;
import de.lanritro.integration.util.sax.serializationfw.rules.Method;
import de.lanritro.integration.util.sax.serializationfw.rules.RuleItem;

import java.util.List;
import java.util.Vector;

public class Rule {

  private String className = "";
  /**
   * Entries from addMethod and addRuleItem share this list, so getMethodList returns them in the
   * order the rules file lists them.
   */
  private List methods = new Vector();
  private Class myClass;
  /**
   * Defaults to true, so a rule also matches subclasses and implementors unless the file sets
   * forExtended to false.
   */
  private boolean forExtended = true;
  private Serializator preferedSerializator = null;


  public void setClassName(String className) throws
      ClassNotFoundException {

    this.className = className;
    this.myClass = Class.forName(className);
  }

  public void setSerializator(String serializatorClass) throws
      InstantiationException, IllegalAccessException,ClassNotFoundException {

    // A null or blank attribute is ignored and the default serializer stays in effect; otherwise
    // the class is instantiated through its no-argument constructor.
    if (serializatorClass != null && serializatorClass.trim().length()>0){
        this.preferedSerializator = (Serializator)Class.forName(serializatorClass).newInstance();
    }
  }

  public Serializator getPreferedSerializator(){
    if (preferedSerializator == null){
        // Nothing is cached here, so each call made without a configured serializer yields a new
        // ConfigurableSerializator.
        return new ConfigurableSerializator();
    } else
        return preferedSerializator;
  }

  public void setForExtended(boolean forextended){
    this.forExtended = forextended;
  }

  public boolean isForExtended(){
    return this.forExtended;
  }

  public void addRuleItem(RuleItem item) {
    methods.add(item);
  }

  public void addMethod(Method method) {
    methods.add(method);
  }

  public String toString() {
    return
        new StringBuilder()
        .append("Rule [")
        .append(this.className)
        .append("] methods:")
        .append(this.methods)
        .append(" preferedSerializator:")
        .append(getPreferedSerializator().getClass())
        .toString();
  }

  public boolean equals(Object obj) {
    if (obj instanceof Rule) {
      Rule rule = (Rule) obj;
      return rule != null ? rule.myClass.equals(this.myClass) : false;
    }
    else
      return false;
  }

  public int hashCode() {
    return className.hashCode();
  }

  public Class getRuleClass(){
        return this.myClass;
  }

  public List getMethodList(){
        return methods;
  }

}
