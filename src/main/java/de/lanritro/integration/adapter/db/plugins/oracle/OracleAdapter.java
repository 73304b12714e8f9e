/*
 * Supplies Oracle-specific query objects for insert, update and delete, each built around a new
 * OracleStatementParamSetter made from the same configuration, so typed values are bound by column
 * type. Insert and update come from this package's InsertQuery and UpdateQuery, which write
 * BLOB/CLOB columns in a second step. Delete comes from the shared default factory, and value
 * reading uses the default reader.
 */
package de.lanritro.integration.adapter.db.plugins.oracle;

import de.lanritro.integration.adapter.db.config.Configuration;
import de.lanritro.integration.adapter.db.metadata.MetaData;
import de.lanritro.integration.adapter.db.plugins.api.Adapter;
import de.lanritro.integration.adapter.db.plugins.api.Query;
import de.lanritro.integration.adapter.db.plugins.api.StatementParameterSetter;
import de.lanritro.integration.adapter.db.plugins.api.ValueReader;
import de.lanritro.integration.adapter.db.plugins.defaultadapter.DefaultValueReader;
import de.lanritro.integration.adapter.db.plugins.defaultadapter.DeleteQueryFactory;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Adapter for the Oracle Database.
 *
 */
public class OracleAdapter implements Adapter {

	public Query getInsertQuery(Configuration conf, Connection conn,
			MetaData metadata) throws SQLException {
		// Each call makes its own setter, so each query owns a DateHelper parsed from the
		// configuration.
		return new InsertQuery(conn, metadata,
				new OracleStatementParamSetter(conf));
	}

	public Query getUpdateQuery(Configuration conf, Connection conn,
			MetaData metadata) throws SQLException {
		return new UpdateQuery(conn, metadata, new OracleStatementParamSetter(
				conf));
	}

	public Query getDeleteQuery(Configuration conf, Connection conn,
			MetaData metadata) throws SQLException {
		return DeleteQueryFactory.getInstance().createQuery(metadata, conn,
				new OracleStatementParamSetter(conf));
	}

	public ValueReader getValueReader(Configuration conf) throws SQLException {
		return new DefaultValueReader(conf);
	}

	public StatementParameterSetter getParameterSetter(Configuration conf)
			throws SQLException {
		return new OracleStatementParamSetter(conf);
	}
}
