/*
 * Emits a fixed SAX skippedEntity notification for the configured entity name; the object, rules
 * and builder passed to execute are ignored.
 */
package de.lanritro.integration.util.sax.serializationfw.rules.inclusivemethods;

import de.lanritro.integration.util.sax.serializationfw.SerializatorBuilder;
import de.lanritro.integration.util.sax.serializationfw.rules.Method;
import de.lanritro.integration.util.sax.serializationfw.rules.descriptor.SerializationRules;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class SkippedEntity implements Method{

  /**
   * Defaults to empty, so a missing name attribute yields a skipped-entity event with an empty
   * name.
   */
  private String name = "";

  public void setName(String name){
     this.name = name;
  }

  public void execute(
      ContentHandler chandler,
      Object obj,
      SerializationRules rules,
      SerializatorBuilder serFac) throws SAXException {
    chandler.
    skippedEntity(
        name);
  }
}
