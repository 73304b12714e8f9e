package de.lanritro.integration.util.sax.digesterext;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.digester.Rule;
import org.xml.sax.Attributes;

/**
 * Diese Rule extrahiert ein Datum aus den Inhalten/Content des XML Elements, wobei der Datumstring 
 * konform mit {@link #format} sein muss. Ist der Inhalt leer, so wird das aktuelle Datum verwendet.
 * </BR>
 * </BR><B>Attribute</B></BR>
 * <B>format</B> String (optional)</BR>
 * Dateformat ueber welches das Datum mit Hilfes einer {@link java.text.SimpleDateFormat} instanz erstellt wird.<BR>
 * Standardwert ist "yyyy-MM-dd HH:mm:ss"<BR>
 * </BR>
 * Bem. Dieser Parser erstellt ein java.sql.Date Objekt.
 * </BR> 
 */
public class JavaSQLDateInitializerRule extends Rule {
	
	/**
	 * Format mit Hilfe dessen das Datum extrahiert werden soll.
	 */
	private String format = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Konstruktor mit Standardformat.
	 */
	public JavaSQLDateInitializerRule() {
	}

	/**
	 * Konstruktor.
	 * @param atts Attributliste.
	 */
	public JavaSQLDateInitializerRule(Attributes atts) {
		// A blank or whitespace-only format is ignored and the default pattern stays.
		if(atts.getValue("format") != null && atts.getValue("format").trim().length()>0)
			format = atts.getValue("format");
	}
	
	/**
	 * 
	 * @see org.apache.commons.digester.Rule#begin(java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void begin(String namespace, String name, Attributes atts) throws Exception {
	}

	/**
	 * 
	 * @see org.apache.commons.digester.Rule#body(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void body(String namespace, String name, String text) throws Exception {
		// Empty or whitespace-only content yields the current time instead of a parsed date.
		if(text !=null && text.trim().length()>0){
			// A new SimpleDateFormat is made per call because instances are not safe to share
			// between threads.
			SimpleDateFormat dateFormat = new SimpleDateFormat(format);
			// Text that does not match the pattern throws ParseException, which aborts the parse.
			Date date = dateFormat.parse(text);
			//nur java sql datum
			digester.push(new java.sql.Date(date.getTime()));
		}else
			//aktuelles Datum
			digester.push(new java.sql.Date(System.currentTimeMillis()));
	}

	/**
	 * 
	 * @see org.apache.commons.digester.Rule#end(java.lang.String, java.lang.String)
	 */
	@Override
	public void end(String namespace, String name) throws Exception {
		// The pop balances the push made in body.
		digester.pop();
	}
	
	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// The format is included so rules can be told apart in logs.
		StringBuilder sb = new StringBuilder("JavaSQLDateInitializerRule [");
		sb.append(format);
		sb.append("]");
		return sb.toString();
	}

}
