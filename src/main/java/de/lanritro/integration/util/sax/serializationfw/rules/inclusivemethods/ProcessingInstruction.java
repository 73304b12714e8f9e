/*
 * Emits a fixed SAX processing instruction built from the configured target and data; execute does
 * not use the serialized object, rules or builder.
 */
package de.lanritro.integration.util.sax.serializationfw.rules.inclusivemethods;

import de.lanritro.integration.util.sax.serializationfw.SerializatorBuilder;
import de.lanritro.integration.util.sax.serializationfw.rules.Method;
import de.lanritro.integration.util.sax.serializationfw.rules.descriptor.SerializationRules;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class ProcessingInstruction implements Method{

  /**
   * Both default to empty strings, so an attribute missing from the rules file is passed to the
   * handler as empty text.
   */
  private String target = "";
  private String data = "";


  public void setData(String data){
     this.data = data;
  }
  public void setTarget(String target){
     this.target = target;
  }

  public void execute(
      ContentHandler chandler,
      Object obj,
      SerializationRules rules,
      SerializatorBuilder serFac) throws SAXException {
    chandler.
    processingInstruction(
        target,
        data);
  }
}
