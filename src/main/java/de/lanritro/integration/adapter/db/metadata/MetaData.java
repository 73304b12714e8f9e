/*
 * Holds a table name, two name-keyed sets of Column objects (key columns and update columns), and
 * a flag that MetaDataLoader sets once the column types have been read from the database.
 */
package de.lanritro.integration.adapter.db.metadata;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class MetaData {
	private String tableName = null;
	/**
	 * Keyed by Column.getName() exactly as given, so lookups here are case-sensitive even though
	 * Column.equals ignores case, and a second column with the same name replaces the first.
	 */
	private Map<String, Column> keycolumns;
	private Map<String, Column> updatecolumns;
	private boolean loaded = false;

	/**
	 * Constructor
	 */
	public MetaData() {
		// Hashtable rejects null keys, so get or containsKey with a null name throws
		// NullPointerException; the iterators returned below visit columns in unspecified order.
		keycolumns = new Hashtable<String, Column>();
		updatecolumns = new Hashtable<String, Column>();
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getTableName() {
		return this.tableName;
	}

	public void addKeyColumn(Column col) {
		keycolumns.put(col.getName(), col);
	}

	public Column getKeyColumn(String name) {
		return (Column) keycolumns.get(name);
	}

	public Iterator<Column> getKeyColumns() {
		return keycolumns.values().iterator();
	}

	public void addUpdateColumn(Column col) {
		updatecolumns.put(col.getName(), col);
	}

	public Column getUpdateColumn(String name) {
		return (Column) updatecolumns.get(name);
	}

	public Iterator<Column> getUpdateColumns() {
		return updatecolumns.values().iterator();
	}

	public boolean isKeyColumn(String id) {
		return keycolumns.containsKey(id);
	}

	public boolean isUpdateColumn(String id) {
		return updatecolumns.containsKey(id);
	}

	public String toString() {
		StringBuffer str = new StringBuffer();
		str.append("ixlink.sax.metadata.MetaData: \n");
		str.append("tablename: " + this.tableName + "\n");
		str.append("UpdateColumns: ");
		Iterator<Column> it = getUpdateColumns();
		while (it.hasNext()) {
			Column column = (Column) it.next();
			str.append(column + " ");
		}
		str.append("\nKeyColumns: ");
		it = getKeyColumns();
		while (it.hasNext())
			str.append(it.next() + " ");
		return str.toString();
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

}
