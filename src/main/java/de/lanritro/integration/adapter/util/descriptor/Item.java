/*
 * Common node contract of Descriptor and Record: adding children, lookup by name and ordered
 * iteration.
 */
package de.lanritro.integration.adapter.util.descriptor;

import java.util.Iterator;

public interface Item extends java.lang.Cloneable {
	public void addItem(Record record);

	public void addItem(Column col);

	public Column getColumn(String name);

	public Record getRecord(String name);

	public Iterator iterator();

	public String getName();
};
