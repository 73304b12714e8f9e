/*
 * Singleton that returns a fresh TestQuery on each createQuery call. It ignores the metadata,
 * connection and setter, so unlike the other factories it declares no SQLException.
 */
package de.lanritro.integration.adapter.db.plugins.defaultadapter;

import de.lanritro.integration.adapter.db.metadata.MetaData;
import de.lanritro.integration.adapter.db.plugins.api.Query;
import de.lanritro.integration.adapter.db.plugins.api.StatementParameterSetter;

import java.sql.Connection;

/**
 * Simple implementation for creating TestQuery instances.
 * The TestQueryFactory is a Singleton.
 */
public class TestQueryFactory implements QueryFactory {
	
	private static TestQueryFactory instance = new TestQueryFactory();
	
	private TestQueryFactory(){		
	}
	
	public static TestQueryFactory getInstance(){
		return instance;
	}
	
	public Query createQuery(MetaData metadata, Connection conn,StatementParameterSetter setter){
		return new TestQuery();
	}

}
