/*
 * Root of a record layout tree read from XML. build copies the element's attributes, addItem
 * attaches the top-level records, and iterator walks them in document order. Records are also kept
 * in a map by name for getRecord. Columns cannot be added, so getColumn always yields null.
 */
package de.lanritro.integration.adapter.util.descriptor;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.xml.sax.Attributes;

public class Descriptor implements Item {
	/*
	 * attribute
	 */
	private String name;
	/**
	 * Handed to each record when it is added; changing it later does not reach records already
	 * added.
	 */
	private String recordSeparator;
	/**
	 * Both stay -1 when the attribute is missing or empty.
	 */
	private int identifierLength = -1;
	private long identifierPos = -1L;

	/*
	 * elements
	 */
	private Map records;
	/**
	 * The map is keyed by name, so a duplicate name replaces the earlier map entry while this
	 * ordered list keeps both records.
	 */
	private List recordOrderedList;

	public Descriptor() {
		records = new Hashtable();
		recordOrderedList = new Vector();
	}

	/**
	 * Name and RecordSeparator are applied even when empty. The identifier attributes are parsed
	 * as numbers, so a non-numeric value throws NumberFormatException.
	 */
	public static Descriptor build(Attributes atts) {
		Descriptor descr = new Descriptor();
		if (atts.getValue("Name") != null) {
			descr.setName(atts.getValue("Name"));
		}
		if (atts.getValue("RecordSeparator") != null) {
			descr.setRecordSeparator(atts.getValue("RecordSeparator"));
		}
		if ((atts.getValue("IdentifierPos") != null)
				&& !atts.getValue("IdentifierPos").equals("")) {
			descr.setIdentifierPos(atts.getValue("IdentifierPos"));
		}
		if ((atts.getValue("IdentifierLength") != null)
				&& !atts.getValue("IdentifierLength").equals("")) {
			descr.setIdentifierLength(atts.getValue("IdentifierLength"));
		}
		return descr;
	}

	public void addItem(Record record) {
		// Every record added here is marked as first level, which nested records added through
		// Record.addItem are not.
		record.setRecordOnFirstLevel(true);
		records.put(record.getName(), record);
		recordOrderedList.add(record);
		record.setRecordSeparator(recordSeparator);
	}

	public void addItem(Column col) {
		throw new RuntimeException("Descriptors can contain only records.");
	}

	/*
	 * attribute getters
	 */
	@Override
	public String getName() {
		return name;
	}

	/*
	 * attribute setters
	 */
	public void setName(String value) {
		name = value;
	}

	@Override
	public String toString() {
		return (name + ":" + recordOrderedList.toString());
	}

	/*
	 * getters/setters
	 */

	public String getRecordSeparator() {
		return recordSeparator;
	}

	public void setRecordSeparator(String value) {
		recordSeparator = value;
	}

	public long getIdentifierPos() {
		return identifierPos;
	}

	public void setIdentifierPos(String pos) {
		setIdentifierPos(Long.parseLong(pos));
	}

	public void setIdentifierPos(long pos) {
		identifierPos = pos;
	}

	public int getIdentifierLength() {
		return identifierLength;
	}

	public void setIdentifierLength(String length) {
		setIdentifierLength(Integer.parseInt(length));
	}

	public void setIdentifierLength(int length) {
		identifierLength = length;
	}

	@Override
	public Iterator iterator() {
		return recordOrderedList.iterator();
	}

	@Override
	public Column getColumn(String name) {
		return null;
	}

	@Override
	public Record getRecord(String name) {
		return (Record) records.get(name);
	}

	/**
	 * Let callers tell apart the mixed items of a record's iterator.
	 */
	public static boolean isRecord(Object obj) {
		return (obj instanceof Record);
	}

	public static boolean isColumn(Object obj) {
		return (obj instanceof Column);
	}

	/**
	 * The separator is copied first, then each record is cloned in document order, so the cloned
	 * records take the separator as addItem hands it on.
	 */
	public Object clone() {
		Descriptor result = new Descriptor();
		result.setRecordSeparator(this.getRecordSeparator());
		for (int i = 0; i < recordOrderedList.size(); i++) {
			Record old = (Record) recordOrderedList.get(i);
			result.addItem((Record) old.clone());
		}
		// Set after the records are added, since addItem does not use them.
		result.setIdentifierLength(this.getIdentifierLength());
		result.setIdentifierPos(this.getIdentifierPos());
		result.setName(this.getName());
		return result;
	}
}
