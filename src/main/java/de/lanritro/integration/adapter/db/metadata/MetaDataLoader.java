/*
 * A stateless singleton that fills in the type code, type name and display size of the columns
 * already registered in a MetaData. It runs a query against the table that returns no rows, then
 * matches each result column against the update and key columns by name, ignoring case.
 */
package de.lanritro.integration.adapter.db.metadata;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;

public class MetaDataLoader {

	private static MetaDataLoader loader = new MetaDataLoader();

	/**
	 * Constructor
	 */
	private MetaDataLoader() {
		super();
	}

	/**
	 * Return singleton
	 * 
	 */
	public static MetaDataLoader getInstance() {
		return loader;
	}

	/**
	 * Loads the column type information of the table into the metadata.
	 * <p>
	 * 
	 * @param conn
	 * @param metadata
	 */
	public void load(Connection conn, MetaData metadata) throws SQLException {

		Statement stmt = conn.createStatement();
		Iterator<Column> it1;
		Iterator<Column> it2;

		try {
			ResultSet rs = stmt.executeQuery(getSQLforMetaData(metadata));
			ResultSetMetaData rsmeta = rs.getMetaData();
			Column col;
			// ResultSetMetaData indices are 1-based, hence i + 1. A name found in both maps
			// updates each entry, and registered columns absent from the table keep their
			// defaults, such as type code 0.
			for (int i = 0; i < rsmeta.getColumnCount(); i++) {
				it1 = metadata.getUpdateColumns();
				while (it1.hasNext()) {
					col = (Column) it1.next();

					if (col.getName().equalsIgnoreCase(rsmeta.getColumnName(i + 1))) {
						setTypeInfoforColumn(col, rsmeta.getColumnType(i + 1), rsmeta.getColumnTypeName(i + 1), rsmeta.getColumnDisplaySize(i + 1));
					}
				}
				it2 = metadata.getKeyColumns();
				while (it2.hasNext()) {
					col = (Column) it2.next();

					if (col.getName().equalsIgnoreCase(rsmeta.getColumnName(i + 1))) {
						setTypeInfoforColumn(col, rsmeta.getColumnType(i + 1), rsmeta.getColumnTypeName(i + 1), rsmeta.getColumnDisplaySize(i + 1));
					}
				}
			}
			// Reached only if every lookup succeeded; an SQLException leaves the flag false.
			metadata.setLoaded(true);
		} finally {
			// Under JDBC rules, closing the Statement also closes its ResultSet.
			if (stmt != null)
				stmt.close();
		}
	}

	private static void setTypeInfoforColumn(Column col, int tc, String tn, int width) {
		col.setTypeCode(tc);
		col.setTypeName(tn);
		col.setDisplay_size(width);
	}

	// query that returns no rows, only the result set metadata
	private static String getSQLforMetaData(MetaData metadata) {
		String sql = "SELECT * FROM " + metadata.getTableName() + " WHERE 1=2";
		return sql;
	}

}
