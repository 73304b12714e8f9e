package de.lanritro.integration.adapter.db.plugins.oracle;

import de.lanritro.integration.adapter.db.Xlink;
import de.lanritro.integration.adapter.db.errorhandler.XQLException;
import de.lanritro.integration.adapter.db.metadata.Column;
import de.lanritro.integration.adapter.db.metadata.MetaData;
import de.lanritro.integration.adapter.db.plugins.api.Field;
import de.lanritro.integration.adapter.db.plugins.api.StatementParameterSetter;
import de.lanritro.integration.adapter.db.plugins.defaultadapter.AbstractQuery;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Inserts one row per add() call. LOB columns are first inserted as empty LOBs, then filled
 * through locators fetched by a SELECT ... FOR UPDATE on the new row. Affected rows are summed
 * across calls.
 */
public class InsertQuery extends AbstractQuery {
	private static final Logger logger = Logger.getLogger(Xlink.class);

	private int rows = 0;

	/**
	 * Constructor.
	 *
	 * @param conn
	 * @param metadata
	 * @param setter
	 * @throws SQLException
	 */
	InsertQuery(final Connection conn, final MetaData metadata,
			final StatementParameterSetter setter) throws SQLException {
		super(conn, metadata, setter);

	}

	/**
	 * Close all database resources.
	 *
	 * @throws SQLException
	 */
	@Override
	public void cleanup() throws SQLException {
		super.cleanup();
	}

	/**
	 * Executes the insert and adds the number of affected rows to the counter.
	 *
	 * @throws SQLException
	 */
	@Override
	public void add() throws SQLException, XQLException {
		// Only the INSERT's row count is added; the LOB write after it adds nothing.
		rows += executeUpdate();
	}

	/**
	 * Returns the number of rows affected (inserted/updated).
	 *
	 * @return the aggregated number of rows effected
	 */
	@Override
	public int execute() throws SQLException, XQLException {
		// Runs no SQL; each row was already executed in add().
		return rows;
	}

	public int executeUpdate() throws SQLException,
			XQLException {
		int ret = 0;

		/*
		 * At first an entry must be made with an empty LOB. Then the
		 * entry must be selected using a "for update" and a LOB locator.
		 * This locator can be used to store the big data chunk into the
		 * oracle LOB column
		 */
		// create and execute insert statement.
		boolean blob_flag = insert();
		// The INSERT must run before insertBlob(), because the SELECT ... FOR UPDATE needs the row
		// with its empty LOB locators to exist.
		ret = executeStoredStatement();

		if (blob_flag) {
			// create update statement and execute update by inserting
			// the BLOBs to the given LOB locator
			logger.debug("executing LOB update");
			long start = System.currentTimeMillis();
			insertBlob();
			long end = System.currentTimeMillis();
			logger.debug("LOB update executed in " + (end - start) + " ms.");
		}

		return ret;
	}

	/**
	 * @return boolean true - query contains BLOB column
	 * @throws SQLException
	 * @throws XQLException
	 */
	private boolean insert() throws SQLException, XQLException {
		boolean blob_flag = false;
		// if preparedStatement is set, we are on second and more run
		// of an insert query
		// TODO: this should not be done here but in AbstractQuery as it
		// is similar to UpdateQuery
		if (super.getStatement() == null) {
			// -- INITIALIZATION: generate and prepare sql statement
			//
			// generate statement string
			StringBuffer buff = new StringBuffer("INSERT INTO "
					+ super.getTableName() + " (");
			// The SQL is built and prepared only on the first call; later calls reuse the
			// statement and only rebind values. Example: ID, NAME, DATA(BLOB) give INSERT INTO T
			// (ID,NAME,DATA) VALUES (?,?,empty_blob()).
			Iterator<Column> it = super.getUpdateColumns().iterator();
			boolean first_time = true;

			// get columns
			while (it.hasNext()) {
				Column col = (Column) it.next();
				if (first_time) {
					buff.append(col.getName());
				} else {
					buff.append("," + col.getName());
				}
				first_time = false;
			}

			// close columns, get values
			buff.append(") VALUES (");
			it = super.getUpdateColumns().iterator();
			first_time = true;

			while (it.hasNext()) {
				Column col = (Column) it.next();
				if (first_time) {
					// BLOB and CLOB type codes get an empty-LOB function instead of "?", so those
					// columns take no bind parameter.
					buff.append(getPlaceHolder(col.getTypeCode()));
				} else {
					buff.append("," + getPlaceHolder(col.getTypeCode()));
				}
				first_time = false;
			}

			buff.append(")");

			sql = buff.toString();

			// initialize the statement
			logger.debug("creating SQL statement using: " + sql);

			// The generated key Oracle returns is the ROWID of the new row; insertBlob() selects by it.
			super.setStatement(super.getConnection().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS));
		}

		// -- EXECUTION: set the given values to the existing statement and execute
		//
		// add param to preparedStatement
		Iterator<Column> it = super.getUpdateColumns().iterator();
		// Indices count only "?" placeholders, so LOB columns must not advance i. In the example
		// NAME is index 2 and DATA has none.
		int i = 1;

		while (it.hasNext()) {
			Column col = (Column) it.next();

			// get field using col (name)
			Field f = super.getField(col.getName(), false);

			if (f == null) {
				// A column without a field aborts the row before anything is executed.
				throw new NullPointerException(col.getName());
			}

			// Remember if there is a BLOB or a CLOB in the result. If there is, a second update-statement
			// needs to be created and executed.
			if (f.getColumn().getTypeName().equalsIgnoreCase("BLOB") ||
					f.getColumn().getTypeName().equalsIgnoreCase("CLOB")) {
				// LOB values are not bound here; insertBlob() writes them after the insert.
				blob_flag = true;
			} else {
				// add param
				super.getSetter().setParameter(super.getStatement(), i++, f);
			}
		}
		return blob_flag;
	}

	/**
	 * Writes all BLOB and CLOB Elements into the DB.
	 *
	 * @throws SQLException
	 * @throws XQLException
	 */
	private void insertBlob() throws SQLException, XQLException {
		// build select string
		StringBuffer sql2 = new StringBuffer("SELECT ");
		Iterator<Column> it = super.getUpdateColumns().iterator();
		boolean first_time = true;

		// get columns
		while (it.hasNext()) {
			Column col = (Column) it.next();

			if (col.getTypeName().equalsIgnoreCase("BLOB")
					|| col.getTypeName().equalsIgnoreCase("CLOB")) {
				if (!first_time) {
					sql2.append(",");
				}

				sql2.append(col.getName());
				first_time = false;
			}
		}

		// close columns, get values (where-clause)
		sql2.append(" FROM " + super.getTableName() + " WHERE ");
		it = super.getUpdateColumns().iterator();
		first_time = true;

		while (it.hasNext()) {
			Column col = (Column) it.next();

			if (!col.getTypeName().equalsIgnoreCase("BLOB")
					&& !col.getTypeName().equalsIgnoreCase("CLOB")) {
				if (!first_time) {
					sql2.append(" AND ");
				}

				if (super.getField(col.getName(), false).isNull()) {
					sql2.append(col.getName() + " IS NULL");
				} else {
					sql2.append(col.getName() + "=?");
				}
				first_time = false;
			}
		}
		sql2.append((first_time ? "" : " AND ") + "ROWID=?");

		// FOR UPDATE locks the selected rows so their LOB locators can be written.
		sql2.append(" FOR UPDATE");
		// initialize the statement
		PreparedStatement pstmt2 = null;

		try {
			logger.debug("creating SQL statement (LOB update) using: "
					+ sql2.toString());

			pstmt2 = super.getConnection().prepareStatement(sql2.toString());

			// add param to pstmt2
			it = super.getUpdateColumns().iterator();
			first_time = true;
			int i = 1;

			while (it.hasNext()) {
				Column col = (Column) it.next();
				Field f = super.getField(col.getName(), false);

				if (!col.getTypeName().equalsIgnoreCase("BLOB")
						&& !col.getTypeName().equalsIgnoreCase("CLOB")
						&& !f.isNull()) {
					// Binding order must match the WHERE clause, which also lists only the non-LOB
					// columns in update-column order; null values use IS NULL and take no parameter.
					super.getSetter().setParameter(pstmt2, i++, f);
				}

			}
			// the ROWID of the row just inserted comes last
			ResultSet keys = super.getStatement().getGeneratedKeys();
			keys.next();
			pstmt2.setString(i, keys.getString(1));
			keys.close();

			// execute SQL statement
			logger.debug("executing statement (LOB update)");

			// handle result set
			ResultSet rs = pstmt2.executeQuery();

			boolean selected = false;

			try {
				// Only the row just inserted matches, by its ROWID.
				while (rs.next()) {
					it = super.getUpdateColumns().iterator();

					while (it.hasNext()) {
						Column col = (Column) it.next();
						Field f = super.getField(col.getName(), false);

						if (col.getTypeName().equalsIgnoreCase("BLOB")) {
							LOBWriter.writeBlob(rs.getObject(col.getName()),
									getInputStreamforBlob(f));
						}

						if (col.getTypeName().equalsIgnoreCase("CLOB")) {
							String val = null;

							// handle encoded values
							if (f.isEncoded()) {
								// Decoded bytes become text in the platform default charset.
								val = new String(f.getDecodedValue());
							} else {
								val = f.getValue();
							}

							LOBWriter.writeClob(rs.getObject(col.getName()), val);
						}
					}
					selected = true;
				}

				// When no row is found, the INSERT has already run but its LOBs stay empty.
				if (!selected) {
					throw new XQLException(
							"Unable to get blob locator. - no rows selected.");
				}
			} finally {
				if (rs != null) {
					rs.close();
				}
			}
		} finally {
			if (pstmt2 != null) {
				pstmt2.close();
			}
		}
	}

	/**
	 * Set statement parameters.
	 */
	@Override
	protected void setParameters() throws SQLException, XQLException {
		// intentionally left blank
	}

	/*
	 * return input stream for decoded (if necessary) BLOB object from XEndereaSOAP.
	 */
	private InputStream getInputStreamforBlob(final Field f) {
		return f.getDecodedValueasInputStream();
	}

	/**
	 *
	 * @param typeCode
	 *            type
	 * @return String of the oracle's BLOB/CLOB insert function or "?" (equals
	 *         a prepared statement)
	 */
	private String getPlaceHolder(int typeCode) {
		// Only the JDBC type code decides; every other type gets a normal "?" parameter.
		if (typeCode == Types.BLOB) {
			return "empty_blob()";

		} else if (typeCode == Types.CLOB) {
			return "empty_clob()";
		}
		return "?";
	}
}
