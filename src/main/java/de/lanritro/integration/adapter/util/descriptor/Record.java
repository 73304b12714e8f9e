/*
 * Node of a record layout. build copies an XML element's attributes, and addItem appends columns
 * and nested records in document order while also indexing them by name. Each child receives this
 * record's current separator when it is added. clone copies the subtree through each child's own
 * clone.
 */
package de.lanritro.integration.adapter.util.descriptor;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.xml.sax.Attributes;

public class Record implements Item {
	/*
	 * attributes
	 */
	private String id;
	private String name;
	private String identifier;
	private int length;
	/**
	 * Both default to 0; occursSet tells an explicit Occurs of 0 from an absent one.
	 */
	private int occurs;

	/**
	 * Separators, prefix and suffix default to empty strings, so children added before a setter
	 * runs get "" rather than null.
	 */
	private String columnSeparator = "";
	private String recordSeparator = "";
	private String prefix = "";
	private String suffix = "";
	private boolean multiple;
	private boolean occursSet = false;

	private boolean mandatory = false;

	/**
	 * Set true by Descriptor.addItem for top-level records; stays false for nested ones.
	 */
	private boolean recordOnFirstLevel = false;

	/*
	 * elements
	 */
	private Map columns;
	/**
	 * These name-keyed maps sit beside the ordered list. A duplicate name replaces the map entry,
	 * while the list keeps both items.
	 */
	private Map records;
	private List containedElements;

	/*
	 * methods
	 */
	public Record() {
		columns = new Hashtable();
		records = new Hashtable();
		containedElements = new Vector();
	}

	/*
	 * attribute getters
	 */
	public String getId() {
		return id;
	}

	/**
	 * Only the attributes present are applied. Multiple and Mandatory become true only for YES in
	 * any case after trimming, so " yes " is true and "Y" is false.
	 */
	public static Record build(Attributes atts) {
		Record rec = new Record();
		if (atts.getValue("Id") != null) {
			rec.setId(atts.getValue("Id"));
		}
		if (atts.getValue("Name") != null) {
			rec.setName(atts.getValue("Name"));
		}
		if (atts.getValue("Identifier") != null) {
			rec.setIdentifier(atts.getValue("Identifier"));
		}
		if (atts.getValue("Length") != null) {
			rec.setLength(atts.getValue("Length"));
		}
		if (atts.getValue("Occurs") != null) {
			rec.setOccurs(atts.getValue("Occurs"));
		}
		if (atts.getValue("Prefix") != null) {
			rec.setPrefix(atts.getValue("Prefix"));
		}
		if (atts.getValue("Suffix") != null) {
			rec.setSuffix(atts.getValue("Suffix"));
		}
		if (atts.getValue("ColumnSeparator") != null) {
			rec.setColumnSeparator(atts.getValue("ColumnSeparator"));
		}
		if (atts.getValue("Multiple") != null) {
			rec.setMultiple(atts.getValue("Multiple"));
		}
		if (atts.getValue("Mandatory") != null) {
			rec.setMandatory(atts.getValue("Mandatory"));
		}
		return rec;
	}

	public String getIdentifier() {
		return identifier;
	}

	public int getLength() {
		return length;
	}

	public String getName() {
		return name;
	}

	public int getOccurs() {
		return occurs;
	}

	/*
	 * attribute setters
	 */
	public void setId(String value) {
		id = value;
	}

	public void setIdentifier(String value) {
		identifier = value;
	}

	/**
	 * A non-numeric value is ignored, leaving the previous length, which is 0 for a new record.
	 */
	public void setLength(String value) {
		try {
			length = Integer.parseInt(value);
		} catch (NumberFormatException ne) {
		}
	}

	public void setLength(int length) {
		this.length = length;
	}

	public void setName(String value) {
		name = value;
	}

	/**
	 * On a parse failure neither occurs nor occursSet changes.
	 */
	public void setOccurs(String value) {
		try {
			occurs = Integer.parseInt(value);
			occursSet = true;
		} catch (NumberFormatException ne) {
		}
	}

	public void setOccurs(int occurs) {
		this.occurs = occurs;
		occursSet = true;
	}

	/*
	 * item interface
	 */
	public void addItem(Column col) {
		columns.put(col.getName(), col); // convenient access method
		containedElements.add(col); // preserve document order
		// Copies the separator now; a later setColumnSeparator does not reach this column.
		col.setSeparator(columnSeparator);
	}

	public void addItem(Record record) {
		records.put(record.getName(), record); // convenient access method
		containedElements.add(record); // preserve document order
		// The same rule holds for nested records and the record separator.
		record.setRecordSeparator(recordSeparator);
	}

	public Iterator iterator() {
		return containedElements.iterator();
	}

	/*
	 * getters & setters
	 */
	public String getColumnSeparator() {
		return columnSeparator;
	}

	public void setColumnSeparator(String value) {
		columnSeparator = value;
	}

	public String getRecordSeparator() {
		return recordSeparator;
	}

	public void setRecordSeparator(String value) {
		recordSeparator = value;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setPrefix(String value) {
		prefix = value;
	}

	public void setSuffix(String value) {
		suffix = value;
	}

	public boolean isMultiple() {
		return multiple;
	}

	public void setMultiple(String value) {
		multiple = (value != null && value.trim().equalsIgnoreCase("YES"));
	}

	public void setMultiple(boolean multiple) {
		this.multiple = multiple;
	}

	/*
	 * utility
	 */
	public boolean isOccursSet() {
		return occursSet;
	}

	public Column getColumn(String name) {
		return (Column) columns.get(name);
	}

	public Record getRecord(String name) {
		return (Record) records.get(name);
	}

	@Override
	public String toString() {
		return (name + ":" + containedElements.toString());
	}

	/*
	 * methods
	 */
	public Object clone() {
		// Attributes and separators are set before the children are re-added, so the copies
		// inherit the same separators. Occurs is copied only when set, which keeps isOccursSet
		// unchanged. recordOnFirstLevel is not copied; Descriptor.addItem sets it again when a
		// descriptor is cloned.
		Record result = new Record();
		result.setColumnSeparator(this.getColumnSeparator());
		result.setId(this.getId());
		result.setIdentifier(this.getIdentifier());
		result.setLength(this.getLength());
		result.setMultiple(this.isMultiple());
		result.setName(this.getName());
		if (this.isOccursSet()) {
			result.setOccurs(this.getOccurs());
		}
		result.setPrefix(this.getPrefix());
		result.setRecordSeparator(this.getRecordSeparator());
		result.setSuffix(this.getSuffix());
		result.setMandatory(this.isMandatory());

		// Each child is copied through its own clone, in list order, so the copy iterates the same
		// way.
		for (int i = 0; i < containedElements.size(); i++) {
			Object item = containedElements.get(i);
			if (item instanceof Column) {
				result.addItem((Column) ((Column) item).clone());
			} else if (item instanceof Record) {
				result.addItem((Record) ((Record) item).clone());
			}
		}

		return result;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	public void setMandatory(String mandatory) {
		// True only for YES in any case after trimming; null gives false.
		setMandatory(mandatory != null
				&& mandatory.trim().equalsIgnoreCase("YES"));
	}

	public boolean isRecordOnFirstLevel() {
		return recordOnFirstLevel;
	}
	
	public void setRecordOnFirstLevel(boolean recordOnFirstLevel) {
		this.recordOnFirstLevel = recordOnFirstLevel;
	}
}
