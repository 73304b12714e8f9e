/* Stand-in for gnu.xml.aelfred2.SAXDriver, the SAX2 parser of GNU JAXP, which no Maven registry serves: the name fileconverter's Main sets as org.xml.sax.driver; it parses with the JDK's SAX parser. */
package gnu.xml.aelfred2;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.XMLFilterImpl;

/**
 * A namespace-aware SAX2 XMLReader: the events of the JDK's parser pass through to the handlers
 * set here.
 */
public class SAXDriver extends XMLFilterImpl {

	public SAXDriver() throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		// Features and error messages are those of the JDK's parser, not AElfred2's.
		setParent(factory.newSAXParser().getXMLReader());
	}
}
