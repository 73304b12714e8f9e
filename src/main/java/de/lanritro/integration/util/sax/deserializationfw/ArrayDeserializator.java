/*
 * Builds an array from the SAX events of an array's content. Each first-level child element named
 * element, in any letter case, becomes one item in document order. For bean item types, each such
 * element gets its own BeanDeserializator, which receives the events nested inside it; for simple
 * item types, the element's text is collected and converted through TypeUtils. Items accumulate in
 * a list until getObject copies them into an array.
 */
package de.lanritro.integration.util.sax.deserializationfw;

import de.lanritro.integration.logging.LogHelper;

import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * 
 * Deserialisierung von Arrays.
 * 
 *
 */
public class ArrayDeserializator implements Deserializator {
	
	private List elements = new Vector();
	private StringBuffer value = new StringBuffer();
	private boolean buffering = false;
	private Class cl = null;
	private String className = null;
	private Deserializator deser;
	private boolean indeseralization = false;
	private boolean isSimpleType = false;
	/**
	 * Element depth relative to this handler: 1 for the item elements, 2 or more for their
	 * content, and 0 between items.
	 */
	private int level = 0;

  /**
   *
   * Erzeugt ein ArrayDeserializator
   * @param String className
   * @throws ClassNotFoundException
   * @throws InstantiationException
   * @throws IllegalAccessException
   */
	public ArrayDeserializator(String className) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		this.cl = Class.forName(className);
		this.className = className;
		// Decided once here, this flag selects, for every item, whether the text is converted
		// directly or a nested bean deserializator is used.
		this.isSimpleType = TypeUtils.isSimpleDataType(cl);
	}
	 /* (non-Javadoc)
   * @see org.xml.sax.ContentHandler#startDocument()
   */
	public void startDocument() throws SAXException {

	}
	 /* (non-Javadoc)
   * @see org.xml.sax.ContentHandler#endDocument()
   */
	public void endDocument() throws SAXException {
	}
	 /* (non-Javadoc)
   * @see org.xml.sax.ContentHandler#startElement(String,String,String,org.xml.sax.Attributes)
   */	
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
    this.level++;
		buffering = true;
    //Elemente
		if(level == 1 && localName.equalsIgnoreCase("element")){
			try {
				if(!isSimpleType){
          // A non-blank class attribute on an item overrides the declared item type for that
          // item's BeanDeserializator; a missing or blank attribute falls back to the array's
          // class.
          if(atts.getValue("class") != null && atts.getValue("class").trim().length()>0){
            deser = new BeanDeserializator(atts.getValue("class"));
          } else {
            deser = new BeanDeserializator(this.className);		
          }
					indeseralization = true;			
				} else {
					buffering = true;
					// Clearing the buffer at each item start keeps the text of earlier items out
					// of this one.
					value.delete(0,value.length());
				}
			} catch (Exception e) {
        LogHelper.generalError(e);
				throw new SAXException(e);
			} 
		} else if(indeseralization){
			// Only content inside the current bean item reaches the nested deserializator, so it
			// sees the item's children at its own level 1; the item tag itself is never forwarded.
			deser.startElement(namespaceURI, localName, qName, atts);
		}
	}
  
	 /* (non-Javadoc)
   * @see org.xml.sax.ContentHandler#endElement(String,String,String)
   */	
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if(level == 1 && localName.equalsIgnoreCase("element")){
			try {
				if(!isSimpleType){
					// Closing the item tag ends delegation; the finished bean is collected, and
					// the next item gets a fresh deserializator.
					elements.add(deser.getObject());
					indeseralization = false;
				} else {
					elements.add(TypeUtils.getValueforType(cl, value.toString()));
					buffering = false;
				}
			} catch (Exception e) {
        LogHelper.generalError(e);
				throw new SAXException(e);
			} 
		} else if(indeseralization){
			deser.endElement(namespaceURI, localName, qName);
		}
		// The depth is lowered after the level check, so a start tag and its matching end tag
		// compare the same depth.
		level--;
	}
  
	 /* (non-Javadoc)
   * @see org.xml.sax.ContentHandler#characters(char[], int, int)
   */
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if(indeseralization) {
			deser.characters(ch, start, length);
		} 
		if(buffering){
			value.append(ch, start, length);
		}
	}
  
	 /* (non-Javadoc)
   * @see org.xml.sax.ContentHandler#setDocumentLocator(org.xml.sax.Locator)
   */
	public void setDocumentLocator(Locator locator) {
	}
  
	 /* (non-Javadoc)
   * @see org.xml.sax.ContentHandler#startPrefixMapping(java.lang.String, java.lang.String)
   */
	public void startPrefixMapping(String prefix, String uri)
			throws SAXException {
	}
  
	 /* (non-Javadoc)
   * @see org.xml.sax.ContentHandler#endPrefixMapping(java.lang.String)
   */
	public void endPrefixMapping(String prefix) throws SAXException {
	}
  
	 /* (non-Javadoc)
   * @see org.xml.sax.ContentHandler#ignorableWhitespace(char[], int, int)
   */
	public void ignorableWhitespace(char[] ch, int start, int length)
			throws SAXException {}
  
	 /* (non-Javadoc)
   * @see org.xml.sax.ContentHandler#processingInstruction(java.lang.String, java.lang.String)
   */
	public void processingInstruction(String target, String data)
			throws SAXException {
	}
  
	 /* (non-Javadoc)
   * @see org.xml.sax.ContentHandler#skippedEntity(java.lang.String)
   */
	public void skippedEntity(String name) throws SAXException {
	}
	
  /**
   * Return das deserialisierte Objekt.
   * @return Object
   */
  
	public Object getObject() {
		// Array.newInstance uses the constructor's class as the component type, so for a primitive
		// class Array.set unwraps each collected wrapper value. Example: three item elements give
		// an array of length 3, and none give an empty array.
		Object array = Array.newInstance(this.cl, elements.size());		 
		Iterator it = elements.iterator();
		int i=0;
		while (it.hasNext()) {
			Object o = it.next();
			Array.set(array, i++, o);			
		}	
		return array;
	}
}
