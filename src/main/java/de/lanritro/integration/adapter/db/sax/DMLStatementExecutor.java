/*
 * Runs one SQL text as a prepared update on the given connection and returns its update count,
 * wrapping any failure in SAXException and closing the statement in every case.
 */
package de.lanritro.integration.adapter.db.sax;

import de.lanritro.integration.logging.LogHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.xml.sax.SAXException;

public class DMLStatementExecutor {

	private String cmd;

	public DMLStatementExecutor(String cmd) {
		this.cmd = cmd;
	}

	public int execute(Connection conn) throws SAXException {

		PreparedStatement stmt = null;

		try {

			stmt = conn.prepareStatement(this.cmd);
			return stmt.executeUpdate();

		} catch (Exception ex) {
			throw new SAXException(ex);
		} finally {

			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
				LogHelper.generalError(e);
			}
		}
	}
}
