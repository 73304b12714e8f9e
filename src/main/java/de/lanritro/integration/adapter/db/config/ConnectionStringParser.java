package de.lanritro.integration.adapter.db.config;

/**
 * Interface for connectionstring parsers.
 * The connectionstring parser 
 * <ul>
 * <li>incorporates the connection configuration given in the given 
 *    connectionstring into the default configuration from the <code>iXlink.xml</code> 
 * <li>overrides specific connection configuration values (set by the developer in the <code>iXlink.xml</code>) 
 *    with values given in the connectionstring.
 * </ul>
 * This context provides a <code>Configuration</code> object to be used for creating a connection.
 * <br/><br/>
 * <i>Examples for connectionstring implementations: 
 * <ul>
  *  <li>java.util.Properties
 *  <li>a simple JDBC URL
 *  <li>a self defined XML format
 * </ul></i>
 *
 */
public interface ConnectionStringParser
{
	/**
	 * Connection argument: <code>URL</code>
	 */
	static final String URL = "JDBC URL";
	
	/**
	 * Connection argument: Login <code>Login</code>
	 */
	static final String LOGIN = "Login";
	
	/**
	 * Connection argument: Password <code>Password</code>
	 */
	static final String PASSWORD = "Password"; 
		
	/**
	 * Connection argument: JNDI properties <code>JNDI properties</code>
	 */
	static final String JNDIPROPS = "JNDI properties";
	
	/**
	 * Connection argument: Data source ID <code>DataSource ID</code>
	 */
	static final String DSID = "DataSource ID";
	
	/**
	 * Connection argument: Type of the connection (combines URL type and source type)
	 * <code>CONNECTIONTYPE</code>
	 */
	static final String CONNTYPE = "CONNECTIONTYPE";
	
	/**
	 * Connection argument: JDBC Driver connection type
	 * <code>JDBCCONN</code>
	 */
	static final String JDBCCONN = "JDBCCONN";
	
	/**
	 * Connection argument: Datasource connection type
	 * <code>DSCONN</code>
	 */
	static final String DSCONN = "DSCONN";

	
	/**
	 * The XQL adapter name.
	 */
	static final String ADAPTER = "ResultSetReader";
	
	
	
	/**
	 * Connectionstring parser framework - given connection string is parsed
     * and returned as a configuration object.
	 */
	public Configuration parse(String cs, String ixlinkxml) throws XQLConfigurationException;
	
}
