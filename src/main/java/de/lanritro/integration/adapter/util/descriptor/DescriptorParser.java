/*
 * Runs a SAX parse with a DescriptorParserHandler that holds this parser, then returns whatever
 * descriptor was stored through setDescriptor. If nothing is stored during a parse, the value left
 * by an earlier parse, or null, is returned.
 */
package de.lanritro.integration.adapter.util.descriptor;

import java.io.IOException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class DescriptorParser {
	private Descriptor descr;

	public Descriptor parse(InputSource is) throws IOException, SAXException {
		XMLReader reader = XMLReaderFactory.createXMLReader();
		// do not resolve external entities
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setContentHandler(new DescriptorParserHandler(this));
		reader.parse(is);
		return descr;
	}

	public void setDescriptor(Descriptor descr) {
		this.descr = descr;
	}
}
