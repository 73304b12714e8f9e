/*
 * Generic JDBC adapter. Each query getter asks the matching singleton factory for a new query and
 * passes it a fresh DefaultParameterSetter, so every query gets its own setter built from the
 * configuration's date formats. The value reader is likewise created anew on each call.
 */
package de.lanritro.integration.adapter.db.plugins.defaultadapter;

import de.lanritro.integration.adapter.db.config.Configuration;
import de.lanritro.integration.adapter.db.metadata.MetaData;
import de.lanritro.integration.adapter.db.plugins.api.Adapter;
import de.lanritro.integration.adapter.db.plugins.api.Query;
import de.lanritro.integration.adapter.db.plugins.api.StatementParameterSetter;
import de.lanritro.integration.adapter.db.plugins.api.ValueReader;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Represents a default adapter which can be used with all jdbc compliant databases.
 */
public class DefaultAdapter implements Adapter {

  public Query getInsertQuery(Configuration conf, Connection conn, MetaData meta) throws SQLException {
    return InsertQueryFactory.getInstance().createQuery(meta, conn, getParameterSetter(conf));
  }

  public Query getUpdateQuery(Configuration conf, Connection conn, MetaData meta) throws SQLException {
    return UpdateQueryFactory.getInstance().createQuery(meta, conn, getParameterSetter(conf));
  }

  public Query getDeleteQuery(Configuration conf, Connection conn, MetaData meta) throws SQLException {
    return DeleteQueryFactory.getInstance().createQuery(meta, conn, getParameterSetter(conf));
  }

  public ValueReader getValueReader(Configuration conf) throws SQLException {
    return new DefaultValueReader(conf);
  }

  /**
   * Each call builds a new setter, which reads and parses the DateFormats value again.
   */
  public StatementParameterSetter getParameterSetter(Configuration conf) throws SQLException {
    return new DefaultParameterSetter(conf);
  }

}
