package de.lanritro.integration.util.sax.digesterext;

import javax.xml.parsers.SAXParser;

import org.apache.commons.digester.Digester;
import org.xml.sax.XMLReader;

/**
 * Digester, der zusaetzlich ein {@link ProcessingContext} Objekt fuer die Regeln bereitstellt.
 */
public class MyDigester extends Digester {

	/**
	 * Context dieses Processing Events
	 */
	private ProcessingContext ctx = new ProcessingContext();

	/**
	 * Konstruktor.
	 */
	public MyDigester() {
		// Each digester owns its own ProcessingContext, and rules reach it by casting their
		// digester.
		super();
	}

	/**
	 * Konstruktor.
	 * @param parser SAX Parser Objekt
	 */
	public MyDigester(SAXParser parser) {
		super(parser);
	}
	
	/**
	 * Konstruktor.
	 * @param reader XML Reader Objekt
	 */
	public MyDigester(XMLReader reader){
		super(reader);
	}
	
	/**
	 * Liefert den Processing Context.
	 * @return Processingcontext bzw. context dieses Events
	 */
	public ProcessingContext getContext(){
		// The same instance is returned for the whole lifetime of this digester.
		return ctx;
	}

}
