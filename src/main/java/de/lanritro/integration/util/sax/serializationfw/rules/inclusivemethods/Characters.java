/*
 * Replays a fixed SAX characters event configured from a rules file; execute ignores the
 * serialized object, the rules and the builder.
 */
package de.lanritro.integration.util.sax.serializationfw.rules.inclusivemethods;

import de.lanritro.integration.util.sax.serializationfw.SerializatorBuilder;
import de.lanritro.integration.util.sax.serializationfw.rules.Method;
import de.lanritro.integration.util.sax.serializationfw.rules.descriptor.SerializationRules;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class Characters implements Method{

  private char[] chars;
  private int start;
  private int length;

  public char[] getChars() {
    return chars;
  }
  public int getLength() {
    return length;
  }
  public int getStart() {
    return start;
  }
  public void setChars(String chars) {
    this.chars = chars.toCharArray();
  }
  public void setLength(int length) {
    this.length = length;
  }
  public void setStart(int start) {
    this.start = start;
  }

  public void execute(
      ContentHandler chandler,
      Object obj,
      SerializationRules rules,
      SerializatorBuilder serFac) throws
      SAXException {
    // The handler reads length characters starting at index start, so start plus length must stay
    // within the text; for chars abc with start 1 and length 2, the event carries bc.
    chandler.characters(chars, start, length);
  }
}
