/*
 * Singleton whose createQuery returns a new InsertQuery built from the given metadata, connection
 * and setter; getInstance exposes it through the QueryFactory interface.
 */
package de.lanritro.integration.adapter.db.plugins.defaultadapter;

import de.lanritro.integration.adapter.db.metadata.MetaData;
import de.lanritro.integration.adapter.db.plugins.api.Query;
import de.lanritro.integration.adapter.db.plugins.api.StatementParameterSetter;

import java.sql.Connection;
import java.sql.SQLException;

public class InsertQueryFactory implements QueryFactory {
	
	private static InsertQueryFactory instance = new InsertQueryFactory();
	
	public static QueryFactory getInstance(){
		return instance;
	}
	
	public Query createQuery(MetaData metadata, Connection conn,StatementParameterSetter setter) throws SQLException{
		return new InsertQuery(conn, metadata, setter);
	}

}
