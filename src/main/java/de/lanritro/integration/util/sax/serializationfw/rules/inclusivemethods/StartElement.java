/*
 * Emits a fixed SAX startElement event with names from the rules file and no attributes; the
 * serialized object, rules and builder are not consulted.
 */
package de.lanritro.integration.util.sax.serializationfw.rules.inclusivemethods;

import de.lanritro.integration.util.sax.serializationfw.SerializatorBuilder;
import de.lanritro.integration.util.sax.serializationfw.rules.Method;
import de.lanritro.integration.util.sax.serializationfw.rules.descriptor.SerializationRules;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class StartElement implements Method{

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
    // A new empty AttributesImpl is built on every call, so the opened element never carries
    // attributes and calls share no attribute list; a matching EndElement entry must close it.
    chandler.
    startElement(
        namespaceURI,
        localName,
        qName,new AttributesImpl());
  }


}
