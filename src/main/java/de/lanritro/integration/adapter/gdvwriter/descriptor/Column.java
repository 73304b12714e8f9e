package de.lanritro.integration.adapter.gdvwriter.descriptor;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 
 * <p>
 * Object class for column definition
 * in a {@link DocumentDescriptor} definition.
 * The <code>Column</code> is build by an 
 * {@link DocumentDescriptorParserHandler}.
 * </p>
 */
public class Column implements Element {
	/**
	 * The name is the only field used by equals and by lookups in ElementRegistry.
	 */
	private String name;
	private int length;
	private int type;
	
	public void setLength(final int length) {
		this.length = length;
	}
	
	public void setName(final String name) {
		this.name = name;
	}
	
	public void setType(final int type) {
		this.type = type;
	}
	
	/**
	 * <p>
	 * view all
	 * information from this class
	 * like - name, length from class
	 * </p>
	 * @return String
	 */
	public String toString() {
		StringBuffer buff = new StringBuffer();
		
		// name, length
		buff.append( new StringBuilder( "Column[" ).append( name ).append( ", length:" ).append( this.length ).append( "]" ).toString() );
		
		return buff.toString();
	}
	
	/**
	 * <p>
	 * Returns length from this column
	 * </p>
	 * @return length
	 */
	public int getLength() {
		return length;
	}
	
	/**
	 * 
	 * <p>
	 * get Name from column
	 * </p>
	 * @return String
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * 
	 * <p>
	 * get type(identifier) from column
	 * </p>
	 * @return int
	 */
	public int getType() {
		return type;
	}
	
	/**
	 * 
	 * @see Object#equals(Object obj)
	 */
	public boolean equals(Object obj) {
		// Equality compares names only, so two columns with the same name but different length or
		// type are equal. The name on this side must not be null.
		if(obj instanceof Column) {
			Column col = (Column)obj;
			return name.equals(col.name);
		} else {
			return false;
		}
	}
	
	/**
	 * 
	 * <p>
	 * get Byte values for the String-datatype m gdv file
	 * </p>
	 * @param value value from column
	 * if no value is set, in the method takes place of the value an empty string
	 * @return byte[]
	 */
	public byte[] getValueForFlush(String value) {
		if(value == null)
			value = "";
		// diff is the padding needed. A value longer than length is cut to length, so diff goes
		// negative and no padding is added. For example, length 5 and "1234567" give "12345".
		int diff = length - value.length();
		
		if(diff < 0)
			value = value.substring(0, length);
		
		// Type 0 pads on the left with zeros. Any other type pads on the right with spaces. With
		// length 5, "42" becomes "00042" or "42   ".
		if(type ==0) {
			// "Integer" Type
			for (int i = 0; i < diff; i++) {
				value = new StringBuilder( "0" ).append( value ).toString();
			}
		} else {
			// "Alpha" Type
			for (int i = 0; i < diff; i++) {
				value = new StringBuilder( String.valueOf( value ) ).append( " " ).toString();
			}
		}
		
		// Uses the platform default charset.
		return value.getBytes();
	}
	
	/**
	 * 
	 * <p>
	 * In this method the integer values/Alpha values is recorded as an empty string
	 * in the data object
	 * </p>
	 * @param out data objects from GDV Data file
	 * @throws IOException
	 */
	public void defaultFlush(OutputStream out) throws IOException {
	    // A null value becomes an empty string, so the default output is length zeros or length
	    // spaces.
	    out.write(getValueForFlush(null));
	}
	
}
