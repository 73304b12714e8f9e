/*
 * Eagerly created singleton factory whose createParser returns a new ConnectionStringParserImpl on
 * every call, so no parser instance is shared between callers.
 */
package de.lanritro.integration.adapter.db.config;

/**
 * A factory for <code>ConnectionStringParser</code> interface implementations.
 */
public class ConnectionStringParserFactory 
{

	private static ConnectionStringParserFactory instance = 
		new ConnectionStringParserFactory();
	
	private ConnectionStringParserFactory() {
	}
	
	public static ConnectionStringParserFactory getInstance() {
		return instance;		
	}
	
	public ConnectionStringParser createParser() {
		return new ConnectionStringParserImpl();
	}
	
	
}
