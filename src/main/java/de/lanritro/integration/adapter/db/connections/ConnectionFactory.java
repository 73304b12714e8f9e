/*
 * Opens database connections from a parsed Configuration, where CONNECTIONTYPE chooses between a
 * DriverManager path (JDBCCONN) and a JNDI DataSource path for any other value. The JDBC path
 * derives a protocol prefix from the URL, uses it as a key to find the driver class name, loads
 * that class and connects with Login and Password. The DataSource path looks up the DataSource ID,
 * with JNDI properties if given. Each connection comes back in a ConnectionWrapper that records
 * how it was obtained. Failures surface as XQLConnectionException and are logged in
 * createConnection before being rethrown.
 */
package de.lanritro.integration.adapter.db.connections;

import de.lanritro.integration.adapter.db.config.Configuration;
import de.lanritro.integration.adapter.db.config.ConnectionStringParser;
import de.lanritro.integration.adapter.db.util.JNDILookUp;
import de.lanritro.integration.util.PropertyParser;
import de.lanritro.integration.engine.context.api.ThreadLocalFacadeForContext;
import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.logging.i18n.ResourceBundle;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Hashtable;

import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * Provider for a database connection.
 * Desired connections (JNDI or JDBC) will be created by this class.
 * <br/>
 * Throws an <code>XQLConnectionException</code> exception with the details of connection failure.
 */
public class ConnectionFactory
{

	private static ConnectionFactory cf = new ConnectionFactory();
	private static Logger logger = Logger.getLogger(ConnectionFactory.class);
	private static final ResourceBundle bundle = ResourceBundle.getInstance("de/lanritro/integration/general_bundle");
	
	private ConnectionFactory()
	{
	}

    /**
     * Retrieves the <code>autocommit</code> connection parameter from the 
     * configuration. If the values is set to <code>true</code>
     * or it is not set it returns <code>true</code>. If it is set to
     * <code>false</code> the method returns <code>false</code>. 
     */
    private static boolean getAutoCommit(Configuration conf){
        
        // Any value other than "false" in any letter case, including a missing key, keeps
        // autocommit on, so only an explicit false turns it off.
        String auc = conf.getValue("autocommit");
        if (auc != null && auc.equalsIgnoreCase("false")){
            return false;
        }
        
        return true;
        
    }
    
    
	public static ConnectionFactory getInstance(){
		return cf;
	}

	
	/**
	 * Retrieves a <code>Connection</code> depending on the connection parameters in the 
	 * referenced <code>Configuration</code>.
	 * In case of a failure a meaningful exception is thrown.
	 */
	public ConnectionWrapper createConnection(Configuration conf) throws XQLConnectionException
    {
        
	    ConnectionWrapper connwr=null;
	    
	    // Compared case-insensitively against JDBCCONN; any other value, such as DSCONN, goes to
	    // the JNDI DataSource path.
	    String conntype = conf.getValue(ConnectionStringParser.CONNTYPE);
       
        try {
	        if (conntype.equalsIgnoreCase(ConnectionStringParser.JDBCCONN)) 
	        {
	            connwr= getDriverManagerConnection(conf);

	        } else {
	        	         	
	            connwr= getDataSourceConnection(conf);
	        }
        } catch (XQLConnectionException e) {
            // Both private paths report failure only through XQLConnectionException, so this is
            // the one place where a failure is logged with the current action label.
            logger.error(MessageFormat.format(bundle.getString("xlink_connection_error"), MDC.getActionLabel(), e.getMessage()));
            throw e;
        }
        
        if (connwr != null && !getAutoCommit(conf)){
        	// Autocommit is turned off only when a context object exists and is not already in a
        	// transaction; otherwise the connection keeps the setting it was returned with.
        	if (ThreadLocalFacadeForContext.getContextObject() != null && !ThreadLocalFacadeForContext.getContextObject().isInTx())
            {
                connwr.setAutoCommit(false);
            }
        }        
         
	    return connwr;
	}		

	
	
	private ConnectionWrapper getDataSourceConnection(Configuration conf) throws XQLConnectionException
	{
		Hashtable<String, String> params = null;
		
		// JNDI properties are optional; without them the lookup receives a null parameter table.
		if (conf.getValue(ConnectionStringParser.JNDIPROPS)!=null) {
			params = PropertyParser.parse(conf.getValue(ConnectionStringParser.JNDIPROPS));	
		}
		try{
			Object obj = new JNDILookUp(params).lookup(conf.getValue(ConnectionStringParser.DSID));
			// An object bound under the ID that is not a DataSource is reported as a configuration
			// error instead of being cast.
			if (obj instanceof DataSource)
			{
				DataSource ds = (DataSource)obj;
				// if login is avaliable enter args to createConnection() method. 
				if (conf.getValue(ConnectionStringParser.LOGIN) != null && conf.getValue(ConnectionStringParser.LOGIN).trim().length() > 0)
					return new ConnectionWrapper(ds.getConnection(conf.getValue(ConnectionStringParser.LOGIN), conf.getValue(ConnectionStringParser.PASSWORD)), "DataSource.getConnection()");
				else{
                    // Without a non-blank Login, the DataSource is asked for a connection without
                    // credentials and Password is ignored.
                    return new ConnectionWrapper(ds.getConnection(), "DataSource.getConnection()");
				}

			}else{
				throw new XQLConnectionException("Database connection could not be reached. Probably wrong configuration");	
			}
		} catch (NamingException namex) {
            throw new XQLConnectionException(namex);
		} catch (SQLException sqlex) {
            throw new XQLConnectionException(sqlex);
		}
		
	}
	
	
	private ConnectionWrapper getDriverManagerConnection(Configuration conf) throws XQLConnectionException
	{
	    
		String driver, url, protocol;
		ConnectionWrapper cw=null;
		
		url = conf.getValue(ConnectionStringParser.URL).trim(); 
        protocol = getProtocol(url);
        
        // The protocol prefix is used as a configuration key whose value is the driver class name,
        // for example key "jdbc:vendor" mapping to a driver class.
        driver = conf.getValue(protocol);
        if (driver==null) {
            throw new XQLConnectionException("Unable to find driver for protocol " + protocol + ".");
        }
        
		try {
            
	        // Loading the class lets the driver register itself with DriverManager before the
	        // connection is requested.
	        Class.forName(driver);
            cw = new ConnectionWrapper(DriverManager.getConnection(url, conf.getValue(ConnectionStringParser.LOGIN), conf.getValue(ConnectionStringParser.PASSWORD)), "DriverManager.getConnection()");
            return cw;

		} catch (SQLException sqlex) {
            throw new XQLConnectionException(sqlex.getClass().toString() + " : " + sqlex.getMessage());
		} catch (ClassNotFoundException fnfex) {
            throw new XQLConnectionException(fnfex.getClass().toString() + " : " + fnfex.getMessage());
		}
		
	}
	

	private String getProtocol(String url) throws XQLConnectionException {

	    try {
            if (url.indexOf("://")>0) {
	            return url.substring(0, url.indexOf("://")); 
	        } else if (url.indexOf(":@")>0) {
	            return url.substring(0, url.indexOf(":@"));
	        } else if (url.indexOf(":")>0){
	            return url.substring(0, url.lastIndexOf(':'));
	        } 
	    } catch (Exception ex){
	        throw new XQLConnectionException("jdbc protocol identification failure. - " + ex.getClass().toString() + "[" + ex.getMessage() + "]");
	    }

	    // Reached when the URL has none of the three separators after its first character.
	    throw new XQLConnectionException("jdbc protocol identification failure. - " + url);
	}

	
}
