/*
 * Builds a fixed set of public static name strings once, when the class loads, by prefixing
 * constant suffixes with an instance name read from configuration.
 */
package de.lanritro.integration.server;

import de.lanritro.integration.util.config.X4ConfigFactory;
import de.lanritro.integration.util.config.X4Configuration;

public class Keywords {

	public static String INSTANCENAME = "X4";		
	public static String IXSERV		  = null;
	public static String IXSMS		  = null;
	public static String IXENGINEEJB  = null;
	public static String IXCLIENTEJB  = null;
	public static String IXSTORE      = null;

	private static String INSTANCENAMEKEY = "x4.instanceName";
	private static String IXSERVKEY = "iXserv";
	private static String IXSMSKEY = "iXsms";
	private static String IXENGINEEJBKEY = "iXengineEJB";
	private static String IXCLIENTEJBKEY = "iXClientEJB";
	private static String IXSTOREKEY = "iXstore";
	
	static {
		X4Configuration config = X4ConfigFactory.get();
		String instanceName = config.getValue(INSTANCENAMEKEY);
		// A missing, empty or whitespace-only value keeps the default, but a non-blank value is
		// stored as read, without trimming.
		if ( instanceName != null && instanceName.trim().length() > 0 ) {
			INSTANCENAME = instanceName;	
		}
		// With the default instance name, IXSERV becomes "X4iXserv" and IXSTORE "X4iXstore". All
		// five fields hold null until this block has run.
		IXSERV = INSTANCENAME.concat(IXSERVKEY);
		IXSMS = INSTANCENAME.concat(IXSMSKEY);
		IXENGINEEJB = INSTANCENAME.concat(IXENGINEEJBKEY);
		IXCLIENTEJB = INSTANCENAME.concat(IXCLIENTEJBKEY);
		IXSTORE = INSTANCENAME.concat(IXSTOREKEY);				
	}
	
	
	
}
