/*
 * Value object for one record field, made by build from SAX attributes. Apart from the separator,
 * which the owning record sets, nothing changes it afterwards. The isLengthSet and isOccursSet
 * flags let callers tell an explicit value from the built-in default.
 */
package de.lanritro.integration.adapter.util.descriptor;

import org.xml.sax.Attributes;

/**
 * Descriptor leaf: one field of a record. Attributes of the Column element: Name, Length ("n" or
 * "n.m"), Type ("String", the default, "Binary" for base64 content, or a number type such as
 * "Numeric", "SignedNumeric", "SignedNumericWithForcedSign"), Regex, Default, Mandatory, Occurs,
 * Prefix, Suffix and RecordMultiplicator (the Id of the record whose count this column holds).
 */
public class Column implements Cloneable {
	private String name;
	/**
	 * Zero length until a Length attribute is given.
	 */
	private ColumnLength length = new ColumnLength(0);
	private boolean lengthSet = false;
	private String type = "String";
	private String regex = "";
	private String defaultValue = "";
	private boolean mandatory = false;
	/**
	 * 0 unless a parseable Occurs attribute sets it together with occursSet.
	 */
	private int occurs;
	private boolean occursSet = false;
	private String prefix = "";
	private String suffix = "";
	/**
	 * Set by the record the column is added to.
	 */
	private String separator = "";
	/**
	 * Id of the record this column multiplies, -1 for none.
	 */
	private int recordMultiplicated = -1;

	/**
	 * Attributes missing from the XML keep their defaults. An Occurs or RecordMultiplicator value
	 * that does not parse is ignored.
	 */
	public static Column build(Attributes atts) {
		Column col = new Column();
		// Name may stay null; toString then returns null.
		col.name = atts.getValue("Name");
		if (atts.getValue("Length") != null) {
			// A Length attribute replaces the zero default with whatever ColumnLength makes of it,
			// e.g. "10.2".
			col.length = new ColumnLength(atts.getValue("Length"));
			col.lengthSet = true;
		}
		if (atts.getValue("Type") != null) {
			col.type = atts.getValue("Type");
		}
		if (atts.getValue("Regex") != null) {
			col.regex = atts.getValue("Regex");
		}
		if (atts.getValue("Default") != null) {
			col.defaultValue = atts.getValue("Default");
		}
		String value = atts.getValue("Mandatory");
		// Trimmed and case-insensitive, so " yes" or "Yes" is mandatory and anything else, a
		// missing attribute included, is not.
		col.mandatory = value != null && value.trim().equalsIgnoreCase("YES");
		try {
			if (atts.getValue("Occurs") != null) {
				col.occurs = Integer.parseInt(atts.getValue("Occurs"));
				// Set after the parse, so Occurs="x" leaves occurs 0 and occursSet false.
				col.occursSet = true;
			}
		} catch (NumberFormatException ne) {
		}
		if (atts.getValue("Prefix") != null) {
			col.prefix = atts.getValue("Prefix");
		}
		if (atts.getValue("Suffix") != null) {
			col.suffix = atts.getValue("Suffix");
		}
		try {
			if (atts.getValue("RecordMultiplicator") != null) {
				// Any parsed value above -1 marks a multiplicator, so RecordMultiplicator="0"
				// counts, while "-1" or "x" leaves it off.
				col.recordMultiplicated = Integer.parseInt(atts.getValue("RecordMultiplicator"));
			}
		} catch (NumberFormatException ne) {
		}
		return col;
	}

	public String getName() {
		return name;
	}

	public ColumnLength getLength() {
		return length;
	}

	public boolean isLengthSet() {
		return lengthSet;
	}

	public String getType() {
		return type;
	}

	public String getRegex() {
		return regex;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public boolean isOccursSet() {
		return occursSet;
	}

	public int getOccurs() {
		return occurs;
	}

	public boolean isBinaryColumn() {
		// Case-sensitive: "binary" is not a binary column.
		return "Binary".equals(type);
	}

	public boolean isRecordMultiplicator() {
		return recordMultiplicated > -1;
	}

	public int getRecordMultiplicated() {
		return recordMultiplicated;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getSuffix() {
		return suffix;
	}

	public String getSeparator() {
		return separator;
	}

	public void setSeparator(String value) {
		separator = value;
	}

	public String toString() {
		return name;
	}

	public Object clone() {
		try {
			// Shallow copy: the clone shares the ColumnLength object with this column.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// Can't happen while the class implements Cloneable.
			throw new RuntimeException(e);
		}
	}
}
