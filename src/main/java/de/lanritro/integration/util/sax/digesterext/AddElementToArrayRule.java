package de.lanritro.integration.util.sax.digesterext;

import org.apache.commons.digester.Rule;
import org.xml.sax.Attributes;

/**
 * @see ArrayBuilder
 */
public class AddElementToArrayRule extends Rule {

	/**
	 * The text is collected per element and always handed to the ArrayBuilder as a String.
	 */
	private StringBuffer buff = new StringBuffer();
	
	/**
	 * Konstruktor.
	 * @param atts Attributliste.
	 */
	public AddElementToArrayRule(Attributes atts) {
	}
	
	/**
	 * 
	 * @see org.apache.commons.digester.Rule#body(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void body(String namespace, String name, String text) throws Exception {
		//Text des Elements sammeln
		buff.append(text);
	}

	/**
	 * 
	 * @see org.apache.commons.digester.Rule#end(java.lang.String, java.lang.String)
	 */
	@Override
	public void end(String namespace, String name) throws Exception {
		// Element dem ArrayBuilder Objekt hinzufuegen
		((ArrayBuilder) digester.peek()).addElement(buff.toString());
		//Hilfspuffer fuer das naechste Element clearen
		buff.delete(0, buff.length());
	}
	
}
