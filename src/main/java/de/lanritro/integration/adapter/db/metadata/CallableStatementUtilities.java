/*
 * Reads stored-procedure parameter metadata from JDBC DatabaseMetaData into a list of
 * ParameterMetaData, and registers a CallableStatement's output parameters from such a list. The
 * list order follows the rows returned by getProcedureColumns.
 */
package de.lanritro.integration.adapter.db.metadata;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class CallableStatementUtilities {

	public static List<ParameterMetaData> getMetaData(Connection conn, String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern,
			String procedureName) throws SQLException {
		ResultSet rs = null;
		List<ParameterMetaData> l = new Vector<ParameterMetaData>();

		try {
			DatabaseMetaData dbmeta = conn.getMetaData();
			rs = dbmeta.getProcedureColumns(catalog, schemaPattern, procedureNamePattern, columnNamePattern);

			String tmp;
			// The getProcedureColumns columns used are 3 procedure name, 4 parameter name, 5
			// parameter kind, 6 SQL type code and 7 type name; the kind and the type code are
			// passed to the constructor in that order.
			while (rs.next()) {
				tmp = rs.getString(3);
				// strip a ";<n>" suffix from the procedure name
				if (tmp.indexOf(";") != -1)
					tmp = tmp.substring(0, tmp.indexOf(";"));
				// A name pattern can match several procedures, so only rows whose stripped name
				// equals procedureName, ignoring case, are kept; for example "GETORDERS;1" matches
				// "getOrders".
				if (tmp.equalsIgnoreCase(procedureName))
					l.add(new ParameterMetaData(rs.getString(4), rs.getString(7), rs.getShort(5), rs.getShort(6)));
			}

		} finally {
			if (rs != null)
				rs.close();
		}

		return l;

	}

	/**
	 * Registers the output and return parameters of the CallableStatement
	 * described by the metadata.
	 * 
	 * @param statement
	 * @param metadata
	 * @throws java.sql.SQLException
	 */
	public static void registerOutputParameters(CallableStatement statement, List<ParameterMetaData> metadata) throws SQLException {
		Iterator<ParameterMetaData> it = metadata.iterator();
		int counter = 1;
		while (it.hasNext()) {
			ParameterMetaData pmeta = it.next();
			// Only INOUT, OUT and return parameters are registered, each with its type code; IN
			// and result-column entries are skipped.
			if (pmeta.isInOut() || pmeta.isOut() || pmeta.isReturn()) {
				statement.registerOutParameter(counter++, pmeta.getTypeCode());
			}
		}

	}
}
