/*
 * Emits a fixed SAX endElement event whose names come from the rules file; the object, rules and
 * builder passed to execute are not used.
 */
package de.lanritro.integration.util.sax.serializationfw.rules.inclusivemethods;

import de.lanritro.integration.util.sax.serializationfw.SerializatorBuilder;
import de.lanritro.integration.util.sax.serializationfw.rules.Method;
import de.lanritro.integration.util.sax.serializationfw.rules.descriptor.SerializationRules;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class EndElement implements Method{

  /**
   * Names default to empty strings, so an unset attribute is passed as empty text; the names
   * should match those of the StartElement that opened the element.
   */
  private String namespaceURI = "";
  private String localName = "";
  private String qName = "";

  public void setLocalName(String localName){
     this.localName = localName;
  }

  public void setNamespaceURI(String namespaceURI){
     this.namespaceURI = namespaceURI;
  }

  public void setQName(String qName)
  {
     this.qName = qName;
  }

  public void execute(
      ContentHandler chandler,
      Object obj,
      SerializationRules rules,
      SerializatorBuilder serFac) throws SAXException {
    chandler.
    endElement(
        namespaceURI,
        localName,
        qName);
  }
}
