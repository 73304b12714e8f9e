package de.lanritro.integration.adapter.gdvwriter.gdv;

import de.lanritro.integration.adapter.gdvwriter.descriptor.Column;
import de.lanritro.integration.adapter.gdvwriter.util.Writeable;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 
 * <p>
 * object class for Column-Instance
 * during the parsing of the xml file
 * </p> 
 */
public class ColumnInstance implements Writeable {
	private Column column;
	private String value;
	/**
	 * Once set, these bytes are written raw, with no padding or cutting to the column length.
	 */
	private byte[] decodedval;
	
	/**
	 * Constructor
	 * @param column
	 */
	public ColumnInstance(final Column column) {
		this.column = column;
	}
	
	public void addValue(final String s) {
		this.value = s;
	}
	
	/**
	 * 
	 * <p>
	 * returns coming from a name of the Column in the format"Column [name]"
	 * </p>
	 * @return String
	 */
	public String toString() {
		return new StringBuilder("Column [").append(column.getName()).append("] ").toString();
	}
	
	/**
	 * @see Writeable#writeIt(OutputStream)
	 */
	public void writeIt(final OutputStream out) throws IOException{
		// need to check if there was a decoded value set,
		// otherwise just write it to the stream as given.
		if (decodedval == null) {
			// Padded or cut to the column length. A null value writes the column default.
			out.write(column.getValueForFlush( value ));
		}
		else {
			// decoded value set, take it..
			out.write(decodedval);
		}
	}

	/**
	 * 
	 * <p>
	 * get a name of the column
	 * </p>
	 * @return Column
	 */
	public Column getColumn() {
		return column;
	}

	/**
	 * 
	 * <p>
	 * get a value from the column 
	 * </p>
	 * @return String
	 */
	public String getValue() {
		return value;
	}
	
	/**
	 * <p>
	 * set decoded and return it as value till another value is set.
	 * </p>
	 * @param decoded value
	 */
	public void setValue(final byte[] decoded) {
		decodedval = decoded;
		// Clears the text. A later addValue sets text again, but writeIt still prefers the decoded
		// bytes.
		value = null;
	}
	
}
