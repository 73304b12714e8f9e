/*
 * Reads one result-set column, given by number, name and JDBC type, into a ColValue.
 */
package de.lanritro.integration.adapter.db.plugins.api;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface ValueReader {

  public void readValue(ColValue theDelegate, ResultSet rs, int colnum, String colname, int jdbctype, String jdbctypename) throws SQLException;

}
