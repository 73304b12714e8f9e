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
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Updates rows matched by the key columns. LOB columns are set to empty LOBs, then filled through
 * locators from a SELECT ... FOR UPDATE with the same WHERE clause.
 */
public class UpdateQuery extends AbstractQuery {

	private static final Logger logger = Logger.getLogger(Xlink.class);
	/**
	 * Holds the WHERE clause built by update(); updateBlob() reuses it, so update() must run
	 * first.
	 */
	private StringBuffer sql2 = new StringBuffer();

	private int rows = 0;

	public UpdateQuery(Connection conn, MetaData metadata,
			StatementParameterSetter setter) throws SQLException {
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
		// The prepared statement reused across add() calls is closed here.
		if (super.getStatement() != null) {
			super.getStatement().close();
		}
	}

	/**
	 * Executes the update and adds the number of affected rows to the counter.
	 *
	 * @throws SQLException
	 */
	@Override
	public void add() throws SQLException, XQLException {
		// Only the UPDATE's row count is added; the LOB write adds nothing.
		rows += executeUpdate();
	}

	/**
	 * Returns the number of rows affected (inserted/updated).
	 *
	 * @return the aggregated number of rows effected
	 */
	@Override
	public int execute() throws SQLException, XQLException {
		return rows;
	}

	public int executeUpdate() throws SQLException,
			XQLException {

		int ret = 0;

		// create and execute update statement for the regular part of the
		// DB query.
		boolean blob_flag = update();
		// The UPDATE must run first: it resets the LOBs to empty, and updateBlob() then writes
		// through their locators.
		ret = executeStoredStatement();

		// if a BLOB/CLOB needs to be updated, create and execute a special
		// update statement that adds the BLOB in a "for update"-segment and
		// a LOB locator to the query
		if (blob_flag) {
			// create update statement and execute LOB update
			logger.debug("executing LOB update");

			long start = System.currentTimeMillis();
			updateBlob();
			long end = System.currentTimeMillis();
			logger.debug("LOB update executed in " + (end - start) + " ms.");
		}

		return ret;
	}

	/**
	 * Writes all BLOB and CLOB Elements into the DB.
	 *
	 * @throws SQLException
	 * @throws XQLException
	 */
	private void updateBlob() throws SQLException, XQLException {
		// build select string
		StringBuffer sql = new StringBuffer("SELECT ");
		Iterator<Column> it = super.getUpdateColumns().iterator();
		boolean first_time = true;

		// get columns
		while (it.hasNext()) {
			Column col = (Column) it.next();

			if (col.getTypeName().equalsIgnoreCase("BLOB")) {
				if (!first_time) {
					sql.append(",");
				}

				sql.append(col.getName());
				first_time = false;
			} else if (col.getTypeName().equalsIgnoreCase("CLOB")) {
				if (!first_time) {
					sql.append(",");
				}

				first_time = false;

				sql.append(col.getName());
			}
		}

		// add where-clause
		sql.append(" FROM " + super.getTableName() + sql2.toString());
		sql.append(" FOR UPDATE");
		// initialize the statement
		PreparedStatement pstmt2 = null;

		try {
			logger.debug("creating SQL statement (LOB update) using: "
					+ sql.toString());

			pstmt2 = super.getConnection().prepareStatement(sql.toString());

			// -- EXECUTION: set the given values to the existing statement and execute
			//
			// add param to pstmt2
			it = super.getKeyColumns().iterator();
			// Only key placeholders exist here, so indices start at 1 with the first key column.
			int i = 1;

			while (it.hasNext()) {
				Column col = (Column) it.next();

				// get key field using col (name)
				Field f = super.getField(col.getName(), true);

				// A key bound to NULL matches no row under SQL equality. Unlike insertBlob, an
				// empty result raises no error and writes nothing.
				if (f.isNull()) {
					pstmt2.setNull(i++, col.getTypeCode());
				} else {
					super.getSetter().setParameter(pstmt2, i++, f);
				}
			}

			// execute SQL statement
			logger.debug("executing statement (LOB update)");

			// handle result set
			ResultSet rs = pstmt2.executeQuery();

			try {
				// Every matched row receives the same LOB content.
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
	 * Intentionally left blank. Not needed for oracle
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
	 * Update a table.
	 *
	 * @return get the flag that verifies if a LOB update has to be processed afterwards
	 * @throws SQLException
	 * @throws XQLException
	 */
	private boolean update() throws SQLException, XQLException {
		boolean blob_flag = false;
		// if preparedStatement is set, we are on second and more run
		// of an update query
		// TODO: this should not be done here but in AbstractQuery as it
		// is similar to InsertQuery
		if (super.getStatement() == null) {
			// -- INITIALIZATION: generate and prepare sql statement
			//
			// generate statement string
			StringBuffer sql = new StringBuffer("UPDATE "
					+ super.getTableName() + " SET ");
			// Built only on the first call. Example: UPDATE T SET NAME=?,DATA=empty_blob() WHERE
			// ID=?
			Iterator<Column> it = super.getUpdateColumns().iterator();
			boolean first_time = true;

			// get columns
			while (it.hasNext()) {
				Column col = (Column) it.next();

				if (!first_time) {
					sql.append(",");
				}

				first_time = false;

				// LOB detection here uses the type name, as the binding loop below does, so
				// placeholders and indices stay aligned.
				if (col.getTypeName().equalsIgnoreCase("BLOB")) {
					sql.append(col.getName() + "=empty_blob()");
					blob_flag = true;
				} else if (col.getTypeName().equalsIgnoreCase("CLOB")) {
					sql.append(col.getName() + "=empty_clob()");
					blob_flag = true;
				} else {
					sql.append(col.getName() + "=?");
				}
			}

			// close columns, get values (where-clause)
			sql2 = new StringBuffer();
			sql2.append(" WHERE ");
			it = super.getKeyColumns().iterator();
			first_time = true;

			while (it.hasNext()) {
				Column col = (Column) it.next();

				if (!first_time) {
					sql2.append(" AND ");
				}

				sql2.append(col.getName() + "=?");
				first_time = false;
			}

			sql.append(sql2.toString());
			super.setStatement(super.getConnection().prepareStatement(
					sql.toString()));
		}

		// -- EXECUTION: set the given values to the existing statement and execute
		//
		// add param to preparedStatement
		Iterator<Column> it = super.getUpdateColumns().iterator();
		// The index runs on from the SET values into the WHERE keys. In the example NAME is 1 and
		// ID is 2.
		int i = 1;

		while (it.hasNext()) {
			Column col = (Column) it.next();

			// get field using col (name)
			Field f = super.getField(col.getName(), false);

			// The flag is set here as well, because later calls skip the statement build but must
			// still trigger the LOB write.
			if (col.getTypeName().equalsIgnoreCase("BLOB")
					|| col.getTypeName().equalsIgnoreCase("CLOB")) {
				// LOB columns are written afterwards via LOB locator
				blob_flag = true;
			} else {
				// add param to preparedStatement
				if (f.isNull()) {
					// NULL values are bound directly with the column's type code, bypassing the
					// setter.
					super.getStatement().setNull(i++, col.getTypeCode());
				} else {
					super.getSetter().setParameter(super.getStatement(), i++,
							f);
				}
			}
		}

		// add param to preparedStatement
		it = super.getKeyColumns().iterator();

		while (it.hasNext()) {
			Column col = (Column) it.next();

			// get key field using col (name)
			Field f = super.getField(col.getName(), true);

			if (f.isNull()) {
				super.getStatement().setNull(i++, col.getTypeCode());
			} else {
				super.getSetter().setParameter(super.getStatement(), i++, f);
			}
		}

		return blob_flag;
	}
}
