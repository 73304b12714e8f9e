/*
 * A database write statement filled from Fields. AbstractQuery shows the order in which addField,
 * add, execute, cleanup and close are used.
 */
package de.lanritro.integration.adapter.db.plugins.api;

import de.lanritro.integration.adapter.db.errorhandler.XQLException;
import de.lanritro.integration.adapter.db.metadata.Column;

import java.sql.SQLException;

public interface Query {

  public void cleanup() throws SQLException, XQLException;

  public int execute() throws SQLException, XQLException;

  public void add() throws SQLException, XQLException;

  public void close() throws SQLException, XQLException;

  public void addField(de.lanritro.integration.adapter.db.plugins.api.Field field) throws XQLException;

  public Column getColumnMetaData(String colID) throws XQLException;

}
