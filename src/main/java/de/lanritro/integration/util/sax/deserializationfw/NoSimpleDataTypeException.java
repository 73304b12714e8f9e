package de.lanritro.integration.util.sax.deserializationfw;

/**
 * Diese Exception wird geworfen wenn es sich um einen nicht primitive (einfachen) datentyp handelt. 
 */
public class NoSimpleDataTypeException extends Exception {

	/**
	 * A fixed UID keeps serialized instances compatible as long as it stays unchanged.
	 */
	private static final long serialVersionUID = 5031358953884371852L;

	/**
	 * Konstruktor
	 * @param msg Nachricht um welchen Typ es geht.
	 */
	public NoSimpleDataTypeException(String msg) {
		// The message carries the rejected type name.
		super(msg);
	}

}
