/*
 * Eagerly created singleton whose createQuery builds a new UpdateQuery from the given metadata,
 * connection and setter; the private constructor leaves getInstance as the only way to obtain the
 * factory.
 */
package de.lanritro.integration.adapter.db.plugins.defaultadapter;

import de.lanritro.integration.adapter.db.metadata.MetaData;
import de.lanritro.integration.adapter.db.plugins.api.Query;
import de.lanritro.integration.adapter.db.plugins.api.StatementParameterSetter;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Implementation for creating UpdateQuery instances.
 * The UpdateQueryFactory is a Singleton.
 */
public class UpdateQueryFactory implements QueryFactory {
	
	private static UpdateQueryFactory instance = new UpdateQueryFactory();
	
	private UpdateQueryFactory(){		
	}
	
	public static UpdateQueryFactory getInstance(){
		return instance;
	}
	
	public Query createQuery(MetaData metadata, Connection conn,StatementParameterSetter setter) throws SQLException{
		return new UpdateQuery(conn, metadata, setter);
	}
}
