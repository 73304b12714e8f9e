/*
 * Static factory for dom4j SAXReaders and namespace-aware JAXP XMLReaders, both given the one
 * shared entity resolver. The has and get methods tell callers what the factory installs.
 */
package de.lanritro.integration.util;

import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.URIResolver;

import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Creates the XML parsers of X4. Every parser gets an entity resolver that
 * resolves external entities to empty input, so no parse reads a file or URL
 * named in a document.
 */
public class X4XMLReaderFactory {

	/**
	 * Holds no state, so one instance serves every reader on every thread. Each external entity
	 * resolves to a fresh empty input.
	 */
	private static final EntityResolver ENTITY_RESOLVER = new EntityResolver() {
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}
	};

	private X4XMLReaderFactory() {
	}

	public static SAXReader createSAXReader() {
		SAXReader reader = new SAXReader();
		reader.setEntityResolver(ENTITY_RESOLVER);
		return reader;
	}

	public static XMLReader createXMLReader() throws SAXException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XMLReader reader;
		// A configuration failure is wrapped, so callers only have to handle SAXException.
		try {
			reader = factory.newSAXParser().getXMLReader();
		} catch (ParserConfigurationException e) {
			throw new SAXException(e);
		}
		reader.setEntityResolver(ENTITY_RESOLVER);
		return reader;
	}

	/**
	 * Always true, because every reader made here gets ENTITY_RESOLVER.
	 */
	public static boolean hasEntityResolver() {
		return true;
	}

	/**
	 * @return false: X4 sets no URI resolver of its own
	 */
	public static boolean hasURIResolver() {
		return false;
	}

	public static URIResolver getURIResolver() {
		// Null, in line with hasURIResolver returning false.
		return null;
	}
}
