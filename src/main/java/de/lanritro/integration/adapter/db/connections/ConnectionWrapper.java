package de.lanritro.integration.adapter.db.connections;

import de.lanritro.integration.logging.LogHelper;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Wraps a <code>Connection</code> implementation to retain the
 * connection description. This wrapper also supplies 
 * the information if the connection has to be closed when the
 * wrapper is garbage collected.
 */
public class ConnectionWrapper {
	
	private transient Connection conn=null;
	private boolean autoclose = false;
	private String msg = "[no description]";


	public ConnectionWrapper(Connection conn) {
		this.conn=conn;
	}


	public ConnectionWrapper(Connection conn, String msg) {
		this.conn = conn;
		this.msg = msg;
	}

	/**
	 * Defaults to false, so the wrapper closes its connection on garbage collection only after
	 * this has been set to true.
	 */
	public void setAutoClose(boolean autoclose){
		this.autoclose = autoclose;
	}

	public boolean getAutoClose(){
		return this.autoclose;
	}

	public String getDescription(){
		return msg;
	}

	public Connection getConnection() {
		return conn;
	}
	
	
	/**
	 * An SQLException is logged, not thrown, so callers cannot tell whether the mode actually
	 * changed.
	 */
	public void setAutoCommit(boolean b){
		try {
            if (conn!=null){
    			conn.setAutoCommit(b);
    		}
        } catch (SQLException e) {
            LogHelper.generalError(e);
        }
	}							
	
	@Override
	protected void finalize() {
		try {
			if (autoclose)
				conn.close();
		} catch (Exception e) {
            LogHelper.generalError(e);
		}
	}
	
}
