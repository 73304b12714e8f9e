/*
 * Holds one column value, as a string or as bytes, and writes it to a SAX handler as a single
 * element. On output a string is preferred over bytes. Text failing ContentValidator is
 * base64-encoded, and so are bytes unless flushType is xml; encoding sets the state that
 * flushtoHandler and getAttributes read. With flushType xml the content is parsed as XML and
 * replayed as events, falling back to plain characters if parsing fails. Callers reuse one
 * instance per value by calling prepareforReuse after each flush.
 */
package de.lanritro.integration.adapter.db.sax;

import de.lanritro.integration.adapter.db.Xlink;
import de.lanritro.integration.adapter.db.plugins.api.ColValue;
import de.lanritro.integration.adapter.db.util.ContentValidator;
import de.lanritro.integration.adapter.db.util.EncoderUtil;
import de.lanritro.integration.util.sax.IgnoreErrorHandler;
import de.lanritro.integration.util.sax.SaxBuffer;
import de.lanritro.integration.util.sax.StartEndDocumentFilter;

import java.io.StringReader;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.XMLReaderFactory;

public class ColValueImpl implements ColValue{

  private byte [] byteValue = null;
  private String strValue = null;
  private String encoding = null;
  private boolean encoded=false;

  public Attributes getAttributes(){
    // encoding is set only once getValueforXML has encoded the value, so before that this returns
    // empty attributes.
    if(encoding == null) return new AttributesImpl();
    AttributesImpl atts = new AttributesImpl();
    atts.addAttribute("","encoding","encoding","",encoding);
    return atts;
  }

  public String getValueforXML(){
    // A string set alongside bytes wins; with neither set, the content is empty.
    if(strValue != null) return handleStringValue();
    if(byteValue != null) return handleByteValue();
    return "";
  }

  public void setBytes(byte [] bytes){
    byteValue = bytes;
  }

  public void setString(String s){
    strValue = s;
  }

  private String handleStringValue(){
    // Invalid text is encoded from its bytes in the platform default charset.
    if(!ContentValidator.isValid(strValue)) return encodeBytes(strValue.getBytes());
    return strValue;
  }

  private String handleByteValue(){
    // In default flush mode bytes are always base64-encoded; in xml mode only bytes that fail
    // validation as text are encoded.
    if(!isFlushAsXML()) return encodeBytes(byteValue);
    if(!ContentValidator.isValid(new String(byteValue))) return encodeBytes(byteValue);
    return new String(byteValue);
  }

  private String encodeBytes(byte [] bytes){
	String s = EncoderUtil.encode(bytes);
    // This side effect is read later by flushtoHandler and getAttributes and is cleared only by
    // prepareforReuse.
    encoding = "base64";
    encoded=true;
    return s;
  }

  public void prepareforReuse(){
    this.strValue = null;
    this.encoding = null;
    this.byteValue = null;
    encoded=false;
  }

  public String getEncodingMethod(){
    return encoding;
  }
  
  public boolean isEncoded(){
    return encoded;
  }

  public void flushtoHandler(ContentHandler chandler, String rowtag, AttributesImpl colatts) throws SAXException{
  	// Must run before the encoded check below, because converting the value is what sets encoded.
  	String s = getValueforXML();

	if(encoded)
	  colatts.addAttribute("","encoding","encoding","",encoding);
	
	chandler.startElement("",rowtag,rowtag,colatts);
	
	if(s == null) s = "";
	
	if(isFlushAsXML()) flushContentAsXML(s, chandler); 
	else simpleFlush(s, chandler);
	
	chandler.endElement("",rowtag,rowtag);
  }
  
	private static final boolean isFlushAsXML(){
	  // Read from the global Xlink configuration on every call; only "xml", in any case, selects
	  // XML flushing.
	  String flushTypePropValue = Xlink.XlinkConfiguration.getValue("flushType"); // "default" ; "xml"
	  if(flushTypePropValue != null && flushTypePropValue.equalsIgnoreCase("xml")) return true;
	  return false;
	}
	
  private static final void simpleFlush(String s, ContentHandler chandler) throws SAXException {
    char[] ch=s.toCharArray();
    chandler.characters(ch,0,ch.length);
  }
  
  private static final void flushContentAsXML(String s, ContentHandler chandler) throws SAXException {
    try {
      XMLReader reader = XMLReaderFactory.createXMLReader();
      disableExternalEntities(reader);
      // Events are buffered and replayed only after a successful parse, so a failed parse leaves
      // no partial output on chandler before the plain-text fallback.
      SaxBuffer buffer = new SaxBuffer();
      reader.setContentHandler(new StartEndDocumentFilter(buffer));
      reader.setErrorHandler(new IgnoreErrorHandler());
      reader.parse(new InputSource(new StringReader(s)));
      buffer.toSAX(chandler);
    }
    catch(Exception ex){
      // Any parse or setup error falls back to writing s as character data.
      simpleFlush(s, chandler);
    }
  }

  // column content is not trusted, so external entities and DTDs are not resolved
  private static void disableExternalEntities(XMLReader reader) {
    setFeatureIfSupported(reader, "http://xml.org/sax/features/external-general-entities", false);
    setFeatureIfSupported(reader, "http://xml.org/sax/features/external-parameter-entities", false);
    setFeatureIfSupported(reader, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
  }

  private static void setFeatureIfSupported(XMLReader reader, String feature, boolean value) {
    try {
      reader.setFeature(feature, value);
    }
    catch(Exception ex){
      // the parser does not know this feature
    }
  }
}
