package de.lanritro.integration.adapter.db.connections;

import de.lanritro.integration.adapter.db.errorhandler.XQLException;

/**
 * Encapsulates an <code>Exception</code> regarding the database connection 
 * establishment inside the xQueryLink Adapter project.
 *
 */
public class XQLConnectionException extends XQLException
{

	private static final long serialVersionUID = -6536739969423354206L;

	public XQLConnectionException(String msg) {
		super(msg );
	}
	
	/**
	 * Wraps NamingException or SQLException from the DataSource path; the DriverManager path uses
	 * the message form instead.
	 */
	public XQLConnectionException(Exception ex) {
		super(ex );
	}

}
