/*
 * Contract for building a Query from table metadata, an open connection and a parameter setter;
 * the Delete, Insert, Update and Test factories here each build one kind.
 */
package de.lanritro.integration.adapter.db.plugins.defaultadapter;

import de.lanritro.integration.adapter.db.metadata.MetaData;
import de.lanritro.integration.adapter.db.plugins.api.Query;
import de.lanritro.integration.adapter.db.plugins.api.StatementParameterSetter;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Interface for creating query instances.
 */
public interface QueryFactory {
	public Query createQuery(MetaData metadata, Connection conn,StatementParameterSetter setter) throws SQLException;
}
