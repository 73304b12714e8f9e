package de.lanritro.integration.adapter.gdvwriter.gdv;

import de.lanritro.integration.adapter.gdvwriter.descriptor.Column;
import de.lanritro.integration.adapter.gdvwriter.descriptor.DocumentDescriptor;
import de.lanritro.integration.adapter.gdvwriter.descriptor.ElementRegistry;
import de.lanritro.integration.adapter.gdvwriter.descriptor.Record;
import de.lanritro.integration.adapter.gdvwriter.util.Holder;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * 
 * <p>
 * SAX handler for parsing XML source file into data file
 * </p>
 */
@SuppressWarnings("unchecked")
public class ASCIIWriter implements ContentHandler {
	private DocumentDescriptor descriptor;
	private Stack instanceStack = new Stack();
	private Stack metaStack = new Stack();
	/**
	 * Collects the text of the current element. It is reset at every start tag, so a column's
	 * value is the text after its own start tag.
	 */
	private StringBuffer buff = null;
	
	private OutputStream os;
	
	/**
	 * Constructor
	 * @param descriptor documentS Descriptor
	 * @param out OutputStream to write
	 */
	public ASCIIWriter(final DocumentDescriptor descriptor, final OutputStream out) {
		this.descriptor = descriptor;
		os=out;
	}

	/**
	 * 
	 * @see ContentHandler#characters(char[], int, int)
	 */
	public void characters(final char[] ch, final int start, final int length) throws SAXException {
		// Text that arrives while buff is null, after a column has closed, is dropped.
		if(buff != null)
			buff.append( ch, start, length );
	}

	/**
	 * 
	 * @see ContentHandler#startElement(String, String, String, Attributes)
	 */
	public void startElement(final String namespaceURI, final String localName, final String qName, final Attributes atts) throws SAXException {
		
		// initi new StringBuffer
		buff = new StringBuffer();
		
		// "Data" = starts document
		if(instanceStack.size() == 0 && localName.equalsIgnoreCase( "Data" )) {
			// Only a Data element on an empty stack starts the document. A later Data is looked up
			// like any other element.
			instanceStack.push(new DocumentInstance(descriptor));
			metaStack.push(descriptor);
			return;
		}
		
		// An element must be a direct child of the innermost open Record, or of the Descriptor.
		// Its name is matched ignoring case.
		final Holder holder = (Holder)metaStack.peek();
		final Object metaObj = holder.toElementRegistry().getElement( localName );
		
		if (metaObj == null) {
			// the metaObject element must belong to the parent element
			throw new SAXException(new StringBuilder("Unallowed element [").append(localName).append("].").toString());
		}

        if (ElementRegistry.isRecord(metaObj)) {
            
            // Only the name "Satz4900", compared ignoring case, gets a Record4990Instance. All
            // other records get a plain RecordInstance.
            if (localName.equalsIgnoreCase("Satz4900")) {
                final Record4990Instance instance = new Record4990Instance((Record)metaObj);
                instanceStack.push(instance);
            }
            else {
                final RecordInstance instance = new RecordInstance((Record)metaObj);
                instanceStack.push(instance);
            }
            metaStack.push((Record)metaObj);
            return;
            
        }
		
		if(ElementRegistry.isColumn(metaObj)) {
			final ColumnInstance instance = new ColumnInstance((Column)metaObj);
			instanceStack.push(instance);
			metaStack.push((Column)metaObj);
			return;
		}
	}

	/**
	 * 
	 * @see ContentHandler#endElement(String, String, String)
	 */
	public void endElement(final String namespaceURI, final String localName, final String qName) throws SAXException {
		// Every start tag that did not throw pushed exactly one meta object, so this pop pairs
		// with it.
		final Object metaObj = metaStack.pop();
		
		if(ElementRegistry.isColumn(metaObj)) {
			final ColumnInstance instance = (ColumnInstance)instanceStack.pop();
			// buff holds the text since the column's start tag. Setting it to null stops
			// collecting until the next start tag.
			instance.addValue(buff.toString());
			buff = null; 
			// Same pattern as the descriptor parser: pop the parent, attach, push it back.
			final Holder holder = (Holder)instanceStack.pop();
			holder.add( instance );
			instanceStack.push(holder);
			return;
		}
		
		if(ElementRegistry.isRecord(metaObj)) {
			// instance
			final RecordInstance instance = 
				(RecordInstance)instanceStack.pop();
			final Holder holder = (Holder)instanceStack.pop();
			// digged into, added
			holder.add( instance );
			// and holder (which is in turn instance) backs into the stack
			instanceStack.push(holder);
			return;
		}
		
		// Output is written only when Data closes; until then everything is held in memory. An
		// IOException is wrapped so the parse aborts with it.
		if(ElementRegistry.isDescriptor(metaObj)) {
			// descriptor up on metaStack only at begin and ending
			DocumentInstance instance = (DocumentInstance)instanceStack.pop();
			try {
				instance.writeIt(os);
			} catch (IOException ioex) {
				throw new SAXException(ioex);
			}
		}
	}

	/**
	 * @see ContentHandler#endDocument()
	 */
	public void endDocument() throws SAXException {
		// nothing to do yet -- no buffers
	}

	/**
	 * @see ContentHandler#endPrefixMapping(String)
	 */
	public void endPrefixMapping(final String prefix) throws SAXException {
		// nothing do to 
	}

	/**
	 * @see ContentHandler#ignorableWhitespace(char[], int, int)
	 */
	public void ignorableWhitespace(final char[] ch, final int start, 
			final int length) throws SAXException {
		// nothing to do yet
	}

	/**
	 * @see ContentHandler#processingInstruction(String, String)
	 */
	public void processingInstruction(final String target, final String data) throws SAXException {
		// nothing to do
	}

	/**
	 * @see ContentHandler#setDocumentLocator(Locator)
	 */
	public void setDocumentLocator(final Locator locator) {
		// nothing to do
	}

	/**
	 * @see ContentHandler#skippedEntity(String)
	 */
	public void skippedEntity(final String name) throws SAXException {
		// nothing to do
	}

	/**
	 * @see ContentHandler#startDocument()
	 */
	public void startDocument() throws SAXException {
		// nothing to do yet
	}

	/**
	 * @see ContentHandler#startPrefixMapping(String, String)
	 */
	public void startPrefixMapping(final String prefix, final String uri) throws SAXException {
		// nothing to do
	}
}
