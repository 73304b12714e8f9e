/*
 * Eagerly created singleton whose only job is to build a DeleteQuery from the given metadata,
 * connection and setter; the private constructor leaves getInstance as the single access point.
 */
package de.lanritro.integration.adapter.db.plugins.defaultadapter;

import de.lanritro.integration.adapter.db.metadata.MetaData;
import de.lanritro.integration.adapter.db.plugins.api.Query;
import de.lanritro.integration.adapter.db.plugins.api.StatementParameterSetter;

import java.sql.Connection;
import java.sql.SQLException;

public class DeleteQueryFactory implements QueryFactory {
	
	private static DeleteQueryFactory instance = new DeleteQueryFactory();
	
	private DeleteQueryFactory(){
	}
	
	public static DeleteQueryFactory getInstance(){
		return instance;
	}
	

	public Query createQuery(MetaData metadata, Connection conn,StatementParameterSetter setter) throws SQLException{
		return new DeleteQuery(conn, metadata, setter);
	}		

}
