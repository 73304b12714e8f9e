package de.lanritro.integration.util.sax.rulegenerator;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * One generated digester rule that writes itself as an element of the xmlrules syntax.
 */
public interface RuleWrapper {

	public void flushToContentHandler(ContentHandler chandler) throws SAXException;

}
