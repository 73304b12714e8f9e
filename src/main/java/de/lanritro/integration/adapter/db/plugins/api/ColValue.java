/*
 * Holds one database column's value, set as bytes or text, and writes it out as SAX events with
 * attributes. It reports whether and how the value is encoded, and can be reset for reuse.
 */
package de.lanritro.integration.adapter.db.plugins.api;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * This interface is responsible for storing value of one database column
 */
public interface ColValue {

  public void setBytes(byte[] val);

  public void setString(String val);

  public Attributes getAttributes();

  public String getValueforXML();

  public boolean isEncoded();

  public String getEncodingMethod();

  public void flushtoHandler(ContentHandler theDelegate, String nsuri, AttributesImpl atts) throws SAXException;

  public void prepareforReuse();

}
