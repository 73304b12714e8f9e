/*
 * Wraps one path pattern as a creation rule whose SAX form is a factory-create-rule element naming
 * EntityObjectFactory and its getNextObject method. Generated digester rules therefore create
 * objects at that pattern through the bean-backed factory.
 */
package de.lanritro.integration.adapter.serviceconnector.armax;

import de.lanritro.integration.util.sax.rulegenerator.CreationalRuleWrapper;
import de.lanritro.integration.util.sax.rulegenerator.RuleWrapper;

import java.io.Serializable;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class ArmaxEntityCreationRuleWrapper implements RuleWrapper, Serializable,CreationalRuleWrapper {
  private static final long serialVersionUID = -2167633013212588667L;
  private String pattern;

  public ArmaxEntityCreationRuleWrapper(String pattern) {
    this.pattern=pattern;
  }

  /**
   * Two wrappers are equal only when the other is this class or a subclass and has an equal
   * pattern string.
   */
  public boolean equals(Object obj) {
    if(obj==null) {
      return false;
    }
    if(obj instanceof ArmaxEntityCreationRuleWrapper) {
      ArmaxEntityCreationRuleWrapper other = (ArmaxEntityCreationRuleWrapper) obj;
      return other.pattern.equals(pattern);
    }
    return false;
  }

  public String toString() {
    return new StringBuilder(getClass().toString()).append("[").append(pattern).append("]").toString();
  }

  public String getPattern() {
    return pattern;
  }

  public void flushToContentHandler(ContentHandler chandler) throws SAXException {
    AttributesImpl atts = new AttributesImpl();
    atts.addAttribute("", "classname", "classname", "", EntityObjectFactory.class.getName());
    atts.addAttribute("", "methodname", "methodname", "", "getNextObject");
    chandler.startElement("", "factory-create-rule", "factory-create-rule", atts);
    chandler.endElement("", "factory-create-rule", "factory-create-rule");
  }
}
