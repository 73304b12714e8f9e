package de.lanritro.integration.adapter.csv;

import java.util.Map;

public class ConfigurationBean {

	// ----------------------------------------------------------
	// constants
	// ----------------------------------------------------------
	public static final String COLUMNNAMESINFIRSTROW = "COLUMN_NAMES_IN_FIRST_ROW";
	public static final String DELIMITER = "DELIMITER";
	public static final String QUOTE = "QUOTE";
	public static final String ROWNAME = "ROW_NAME";
	public static final String ROOTNAME = "ROOT_NAME";
	public static final String EXCEL = "EXCEL";
	public static final String INCHARSET = "InCharSet";

	// ----------------------------------------------------------
	// member fields
	// ----------------------------------------------------------
	/**
	 * indicates if the columns names are in the first row
	 */
	private boolean columnNamesinFirstRow = false;

	/**
	 * delimiter to separate the columns in one row
	 */
	char delimiter = ';';

	/**
	 * symbol use to quote the fields if necessary. By default the double
	 * quote will be used to consider the fields that contain separation chars
	 */
	char quote = '"';

	/**
	 * name of this element in the row. It will be need to output the xml file.
	 */
	private String rowName = "row";

	/**
	 * name of the root element.
	 */
	private String rootName = "csv";
	
	/**
	 * Read only through its getter here.
	 */
	private boolean excel = false;

	private String inCharSet = null;

	// ----------------------------------------------------------
	// c'tor and initialization
	// ----------------------------------------------------------

	/**
	 * c'tor
	 */
	protected ConfigurationBean() {

	}

	/**
	 * c'tor
	 */
	public ConfigurationBean(Map params) {
		// For an empty map every field ends with the same value as its initializer: ';', '"',
		// "row", "csv", both flags false and a null charset.
		this.excel = readBoolean(params, EXCEL);
		this.columnNamesinFirstRow = readBoolean(params, COLUMNNAMESINFIRSTROW);
		// Only the first character is kept, so a value of ",;" yields ','. Empty input falls back
		// to the default, so indexing 0 is always valid.
		this.delimiter = readString(params, DELIMITER, ";").toCharArray()[0];
		this.quote = readString(params, QUOTE, "\"").toCharArray()[0];
		this.rowName = readString(params, ROWNAME, "row");
		this.rootName = readString(params, ROOTNAME, "csv");
		// A null default means no charset when the key is missing or empty.
		this.inCharSet = readString(params, INCHARSET, null);
	}

	// ----------------------------------------------------------
	// private functions
	// ----------------------------------------------------------

	/**
	 * read an string from the param map.
	 * 
	 * @param params
	 * @param name
	 * @param defaultValue
	 * @return
	 */
	private String readString(Map params, String name, String defaultValue) {
		// Keys are exact, case-sensitive names, and a non-String value causes a
		// ClassCastException.
		String value = (String) params.get(name);

		// An empty string is treated the same as a missing key.
		if (value == null || value.length() <= 0) {
			return defaultValue;
		} else {
			// These one-letter values become control characters for every string parameter, not
			// just DELIMITER and QUOTE. A DELIMITER of "t" gives a tab, and a ROW_NAME of "n"
			// gives a newline.
			if (value.equals("t")) {
				value = "\t";
			} else if (value.equals("n")) {
				value = "\n";
			} else if (value.equals("r")) {
				value = "\r";
			} else if (value.equals("f")) {
				value = "\f";
			}

			return value;
		}
	}

	/**
	 * read a boolean value from the param
	 * 
	 * @param params
	 * @param name
	 * @return
	 */
	private boolean readBoolean(Map params, String name) {
		String value = (String) params.get(name);

		// Only "true", in any case and with surrounding spaces allowed, is true; "yes" or "1" give
		// false.
		if (value != null && value.trim().equalsIgnoreCase("true")) {
			return true;
		} else {
			return false;
		}
	}

	// ----------------------------------------------------------
	// getter
	// ----------------------------------------------------------

	/**
	 * returns the indication if the column names are in the first row or not
	 * 
	 * @return true or false
	 */
	public boolean isColumnNamesinFirstRow() {
		return this.columnNamesinFirstRow;
	}

	/**
	 * return the delimiter
	 * 
	 * @return
	 */
	public char getDelimiter() {
		return this.delimiter;
	}

	public boolean isExcel() {
		return excel;
	}

	/**
	 * return the quote symbol
	 * 
	 * @return
	 */
	public char getQuote() {
		return this.quote;
	}

	/**
	 * name of the root element
	 * 
	 * @return
	 */
	public String getRootName() {
		return this.rootName;
	}

	/**
	 * name of the row element
	 * 
	 * @return
	 */
	public String getRowName() {
		return this.rowName;
	}

	public String getInCharSet() {
		return this.inCharSet;
	}
}
