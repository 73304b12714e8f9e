/*
 * Test helpers around a local database: binding the JNDI data sources from a Jetty XML file, and
 * opening a fresh connection per call to run SQL or read a query back as text. Each call closes
 * its connection in finally, so no connection is held between calls.
 */
package de.lanritro.integration.adapter.db;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.eclipse.jetty.xml.XmlConfiguration;

/**
 * The local PostgreSQL of the database tests (.ci/run installs and starts it: role x4test,
 * databases x4test and x4test2) and the JNDI DataSources of src/test/resources/db/jndi.xml.
 */
public class TestDatabase {

	/** Binds java:/X4DB_DS, java:/X4BAM_DS, java:/WOM_DS and java:/WOM_DS2 in Jetty's JNDI. */
	public static void bindDataSources() throws Exception {
		new XmlConfiguration(new File("src/test/resources/db/jndi.xml").toURI().toURL()).configure();
	}

	public static Connection connect(String database) throws SQLException {
		// Host, port, role and password are fixed; only the database name varies, x4test or
		// x4test2.
		return DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/" + database, "x4test", "x4test");
	}

	/** Runs the SQL script file (statements separated by ';') in the database. */
	public static void runScript(String database, String file) throws Exception {
		// The whole file goes into a single execute call, so the driver must accept several
		// statements in one string.
		execute(database, new String(Files.readAllBytes(new File(file).toPath()), "UTF-8"));
	}

	public static void execute(String database, String sql) throws SQLException {
		Connection conn = connect(database);
		try {
			conn.createStatement().execute(sql);
		} finally {
			conn.close();
		}
	}

	/** @return the rows of the query, columns joined by '|', each row ended by '\n' */
	public static String query(String database, String sql) throws SQLException {
		Connection conn = connect(database);
		try {
			Statement stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery(sql);
			StringBuffer rows = new StringBuffer();
			int n = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				for (int i = 1; i <= n; i++)
					rows.append(i > 1 ? "|" : "").append(rs.getString(i));
				rows.append('\n');
			}
			return rows.toString();
		} finally {
			conn.close();
		}
	}
}
