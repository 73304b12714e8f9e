/*
 * Column metadata: a regular expression for reading the value, a Type and a default value, on top
 * of the common entity fields from EntityImpl. toString splices these three as extra attributes
 * into the XML-like text that the superclass produces.
 */
package de.lanritro.integration.adapter.util.meta.impl;

import de.lanritro.integration.adapter.util.meta.api.Column;
import de.lanritro.integration.adapter.util.meta.api.Type;

/**
 * Implementation of Column.
 *
 */
public class ColumnImpl extends EntityImpl implements Column {

	private String regexp = null;
	private Type type = null;
	private String defaultValue = null;
	
	
	/**
	 * Default constructor for ColumnImpl
	 *
	 */
	public ColumnImpl() {
		super();
	}
	

	/**
	 * Constructor for ColumnImpl
	 * @param regex As regular expression, to parse a value from the file
	 * @param type
	 */
	public ColumnImpl(String regex, Type type) {
		// Chains to the no-arg constructor so that the EntityImpl setup runs before these fields
		// are set.
		this();
		this.regexp = regex;
		this.type = type;
	}
	

	/* 
	 * Getter for the regular expression for this Column
	 * @see de.lanritro.integration.adapter.util.meta.api.Column#getRegexp()
	 */
	public String getRegexp() {
		return regexp;
	}

	
	/**
	 * Setter for the regular expression
	 * @param regexp String
	 */
	public void setRegexp(String regexp) {
		this.regexp = regexp;
	}
	

	/* 
	 * Getter for the type of the Column
	 * @see de.lanritro.integration.adapter.util.meta.api.Column#getType()
	 */
	public Type getType() {
		return type;
	}

	
	/**
	 * Setter for the Type of Column
	 * @param type
	 */
	public void setType(Type type) {
		this.type = type;
	}


	/* 
	 * Getter for the default value of Column
	 * @see de.lanritro.integration.adapter.util.meta.api.Column#getDefaultValue()
	 */
	public String getDefaultValue() {
		return defaultValue;
	}


	/**
	 * Setter for the default value of Column
	 * @param defaultValue
	 */
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	
	public String toString() {
		String s = super.toString();
		// Requires "/>" in the superclass text; if it is absent, indexOf gives -1 and substring
		// throws.
		int indx = s.indexOf("/>");
		StringBuffer sb = new StringBuffer();
		sb.append(s.substring(0,indx));
		sb.append(" Regex=\"" + this.getRegexp() + "\"");
		sb.append(" Type=\"" + this.getType() + "\"");
		sb.append(" Default=\"" + this.getDefaultValue() + "\"");
		// For superclass text such as <X Name="a"/>, the result is <X Name="a" Regex="..."
		// Type="..." Default="..."/>.
		sb.append(s.substring(indx));
		return sb.toString();
	}
}
