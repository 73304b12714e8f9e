/*
 * Query that touches no database: executeUpdate, close, add and setParameters only write a debug
 * log line, and executeUpdate always reports zero affected rows.
 */
package de.lanritro.integration.adapter.db.plugins.defaultadapter;

import de.lanritro.integration.adapter.db.errorhandler.XQLException;

import java.sql.SQLException;

import org.apache.log4j.Logger;

public class TestQuery extends AbstractQuery {
	
	private static final Logger logger = Logger.getLogger(TestQuery.class);

	/**
	 * Constructs a new Query instance.
	 */
	public TestQuery(){
	}
	
	public int executeUpdate() throws SQLException{
		logger.debug("execute");
		return 0;
	}
	
	@Override
	public void close() throws SQLException {
		logger.debug("close");
	}

	@Override
	public void add() throws SQLException {
		logger.debug("add");		
	}

	@Override
	protected void setParameters() throws SQLException, XQLException {
		logger.debug("setParameters");
	}
}
