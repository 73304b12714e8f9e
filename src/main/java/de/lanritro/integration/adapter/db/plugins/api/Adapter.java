/*
 * Contract for a database adapter. From a configuration, plus a connection and table metadata for
 * the three query kinds, it supplies insert, update and delete queries, a reader for result-set
 * values and a setter for statement parameters.
 */
package de.lanritro.integration.adapter.db.plugins.api;

import de.lanritro.integration.adapter.db.config.Configuration;
import de.lanritro.integration.adapter.db.metadata.MetaData;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * This is the interface every adapter has to implement
 */
public interface Adapter {

  public abstract Query getInsertQuery(Configuration conf, Connection conn, MetaData meta) throws SQLException;

  public abstract Query getUpdateQuery(Configuration conf, Connection conn, MetaData meta) throws SQLException;

  public abstract Query getDeleteQuery(Configuration conf, Connection conn, MetaData meta) throws SQLException;

  public abstract ValueReader getValueReader(Configuration conf) throws SQLException;

  public abstract StatementParameterSetter getParameterSetter(Configuration conf) throws SQLException;

}
