package de.lanritro.integration.adapter.gdvwriter.descriptor;

import de.lanritro.integration.adapter.gdvwriter.util.Holder;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * 
 * <p>
 * Trims the XML-definition file into an DocumentDescriptor
 * object model.
 * </p>
 */
public class DocumentDescriptorParserHandler implements ContentHandler {
	/**
	 * Holds the chain of open elements. After parsing, only the Descriptor remains.
	 */
	private Stack stack = new Stack();

	/**
	 * 
	 * @see org.xml.sax.ContentHandler#startElement(String, String, String, Attributes)
	 */
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		// Matches on localName, which is filled only when the reader is namespace-aware. Other
		// element names push nothing, and endElement ignores them too.
		if(localName.equals("Descriptor"))
			createDescriptor( atts );
		if(localName.equals("Record"))
			createRecord( atts );
		if(localName.equals("Column"))
			createColumn( atts );
	}
	
	/**
	 *  
	 * @see org.xml.sax.ContentHandler#endElement(String, String, String)
	 */
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		// Pops the child, then its parent, attaches the child and pushes the parent back. The
		// Descriptor end tag pops nothing, so the Descriptor stays for getDescriptor. A Record or
		// Column with no open holder above it makes the pop or the cast fail.
		if(localName.equals("Record") || localName.equals("Column")) {
			final Object child = stack.pop();
			final Holder holder = (Holder)stack.pop();
			holder.add( child );
			stack.push( holder );
		}
	}

	/**
	 * <p>
	 * create Descriptor element
	 * </p>
	 * @param atts
	 */
	private void createDescriptor(final Attributes atts) {

		final DocumentDescriptor desc = new DocumentDescriptor();
		desc.setName( atts.getValue( "Name" ) );
		desc.setRecordSeparator( atts.getValue( "RecordSeparator" ) );
		
		stack.push(desc);
	}
	
	/**
	 * <p>
	 * create Record element
	 * </p>
	 * @param atts
	 */
	private void createRecord(final Attributes atts) {

		final Record rec = new Record();
		rec.setName( atts.getValue( "Name" ) );
		rec.setIdentifier( atts.getValue( "Identifier" ) );
		
		stack.push(rec);
	}
	
	/**
	 * <p>
	 * create Column element
	 * </p>
	 * @param atts
	 */
	private void createColumn(final Attributes atts) {

		final Column col = new Column();
		// set length of column
        try {
            // A missing or non-numeric Length leaves length 0. Such a column then writes nothing,
            // since every value is cut to empty.
            col.setLength( Integer.parseInt( atts.getValue( "Length" ) ) );
        } catch (Exception e) {
            // gobble exception and ignore incorrect value of length
        }
		col.setName( atts.getValue( "Name" ) );
		// 0 = "Integer" type, 1 = "Alpha" type
		col.setType( "Integer".equals( atts.getValue( "Type" ) ) ? 0 : 1);
		
		stack.push(col);
	}
	
	/**
	 * @see org.xml.sax.ContentHandler#characters(char[], int, int)
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {
		// noop
	}

	/**
	 * @see org.xml.sax.ContentHandler#endDocument()
	 */
	public void endDocument() throws SAXException {
		// noop
	}

	/**
	 * @see org.xml.sax.ContentHandler#endPrefixMapping(String)
	 */
	public void endPrefixMapping(String prefix) throws SAXException {}

	/**
	 * @see org.xml.sax.ContentHandler#ignorableWhitespace(char[], int, int)
	 */
	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
		// noop
	}

	/**
	 * @see org.xml.sax.ContentHandler#processingInstruction(String, String)
	 */
	public void processingInstruction(String target, String data) throws SAXException {
		// noop
	}

	/**
	 * @see org.xml.sax.ContentHandler#setDocumentLocator(Locator)
	 */
	public void setDocumentLocator(Locator locator) {
		// noop
	}

	/**
	 * @see org.xml.sax.ContentHandler#skippedEntity(String)
	 */
	public void skippedEntity(String prefix) throws SAXException {
		// noop
	}

	/**
	 * @see org.xml.sax.ContentHandler#startDocument()
	 */
	public void startDocument() throws SAXException {
		// noop
	}

	/**
	 * @see org.xml.sax.ContentHandler#startPrefixMapping(String, String)
	 */
	public void startPrefixMapping(String prefix, String uri) throws SAXException {
		// noop
	}
	
	public DocumentDescriptor getDescriptor() {
		// Uses peek rather than pop, so repeated calls return the same descriptor.
		return (DocumentDescriptor)stack.peek();
	}

}
