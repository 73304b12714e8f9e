/*
 * Binds one Field, which may be null, to a numbered parameter of a PreparedStatement.
 */
package de.lanritro.integration.adapter.db.plugins.api;

import de.lanritro.integration.adapter.db.errorhandler.XQLException;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface StatementParameterSetter {

  public void setParameter(PreparedStatement stmt, int paramid, Field f) throws SQLException, XQLException;

}
