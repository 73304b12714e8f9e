/*
 * Emits a fixed SAX endPrefixMapping event for the configured prefix, ignoring the serialized
 * object, rules and builder.
 */
package de.lanritro.integration.util.sax.serializationfw.rules.inclusivemethods;

import de.lanritro.integration.util.sax.serializationfw.SerializatorBuilder;
import de.lanritro.integration.util.sax.serializationfw.rules.Method;
import de.lanritro.integration.util.sax.serializationfw.rules.descriptor.SerializationRules;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class EndPrefixMapping implements Method{

  /**
   * Defaults to empty, which in SAX denotes the default namespace; it should close a prefix opened
   * earlier by a StartPrefixMapping entry.
   */
  private String prefix = "";

  public void setPrefix(String prefix){
     this.prefix = prefix;
  }

  public void execute(
      ContentHandler chandler,
      Object obj,
      SerializationRules rules,
      SerializatorBuilder serFac) throws SAXException {
    chandler.
    endPrefixMapping(
        prefix);
  }
}
