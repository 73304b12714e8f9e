package de.lanritro.integration.adapter.gdvwriter.descriptor;

import java.io.IOException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * 
 * <p>
 * This class is to create a <code>DocumentDescriptor</code> based on code &lt;inputstream,
 * for example, from a file code&gt;.
 * </p>
 */
public class DocumentDescriptorFactory {
	/**
	 * 
	 * get a new created <code>DocumentDescriptor</code> using a <code>DocumentDescriptorParserHandler</code>
	 * @param descriptorDoc InputSource
	 * return DocumentDescriptor
	 * @throws SAXException, IOException
	 */
	public static DocumentDescriptor createDescriptor(final InputSource descriptorDoc) throws SAXException, IOException {
		// The SAX driver is chosen from the system configuration.
		final XMLReader reader = XMLReaderFactory.createXMLReader();
		// Must run before parse, because a SAX reader may refuse feature changes while it is
		// parsing.
		disableExternalEntities(reader);
		final DocumentDescriptorParserHandler handler = new DocumentDescriptorParserHandler();
		reader.setContentHandler(handler);
		reader.parse( descriptorDoc );
		// Only valid after parse has finished without error. The Descriptor is then the one object
		// left on the handler's stack.
		return handler.getDescriptor();
	}
	
	/**
	 * <p>
	 * keep the reader from resolving external entities; features the
	 * parser does not know are skipped
	 * </p>
	 * @param reader
	 */
	private static void disableExternalEntities(final XMLReader reader) {
		// Each feature has its own try, so if one is unsupported the other is still set.
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		} catch (SAXException e) {
			// feature not supported by this parser
		}
		try {
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			// feature not supported by this parser
		}
	}
}
