/*
 * Exposes server administration as adapter operations. Each do* method looks up the server
 * interface through JNDI via getXserv, makes one call (take all out of service, put all in
 * service, stop a workflow or reset the cache), marks the Status handed to init as ok or error,
 * and returns a small text document. init must run before any do* method, because every one of
 * them writes to status. The lookup is repeated on each call and yields null on any failure, which
 * the operations report as an error document.
 */
package de.lanritro.integration.adapter.x4management;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.server.Keywords;
import de.lanritro.integration.server.api.i_iXjava;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.Serializable;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.log4j.Logger;

public class X4Management implements Adapter, Serializable
{
	private static final long serialVersionUID = 7039752669040364459L;
	
	//logging
	private final static Logger logger = Logger.getLogger(X4Management.class);

	//status
	private Status status;

	//configuration
	private Configuration configuration = new Configuration();

	/**Set all out of service**/
	public X4Document doSetAllOutOfService (X4Document input)
	{
		try{
			i_iXjava xserv = getXserv();
			if (xserv != null)
			{
				// Out of service is expressed as setAllInService(false); doSetAllInService passes
				// true.
				xserv.setAllInService(false);
				status.setOk();
				return X4DocumentFactory.createX4Document("ok", "UTF-8", null);
			}
			else
			{
				status.setError();
				return X4DocumentFactory.createX4Document("xserv nicht gefunden.", "UTF-8", null);	
			}
			
		}
		catch (Exception e)
		{
			logger.error(e);
 			status.setError();
			// Only this operation returns the exception text; the other three return null when an
			// exception escapes.
			return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);				
		}
	}

	/**Set all in service**/
	public X4Document doSetAllInService (X4Document input)
	{
		try
		{
			i_iXjava xserv = getXserv();
			if (xserv != null)
			{
				xserv.setAllInService(true);
				status.setOk();
				return X4DocumentFactory.createX4Document("ok", "UTF-8", null);				
			}
			else
			{
				status.setError();
				return X4DocumentFactory.createX4Document("error", "UTF-8", null);
			}
		
		}
		catch (Exception ex)
		{
			logger.error(ex);
			status.setError();
			return null;
		}

	}

	/**Stop workflow**/
	public X4Document doShutdownProcess (X4Document input)
	{
		try
		{
			i_iXjava xserv = getXserv();
			if (xserv != null)
			{
				// The input text must be a decimal workflow id, e.g. "42" stops workflow 42; text
				// such as "abc" throws NumberFormatException, and a null input throws too, both
				// caught below, so the result is null with error status.
				xserv.stopWorkflow(Long.parseLong(input.getAsString()));
				status.setOk();
				return X4DocumentFactory.createX4Document("ok", "UTF-8", null);				
			}
			else
			{
				status.setError();
				return X4DocumentFactory.createX4Document("error", "UTF-8", null);
			}
		}
		catch (Exception ex)
		{
			logger.error(ex);
			status.setError();
			return null;
		}
	}
	
	/**Reset cache**/
	public X4Document doResetCache (X4Document input)
	{
		try
		{
			i_iXjava xserv = getXserv();
			if (xserv != null)
			{
				xserv.resetCache();

				status.setOk();
				return X4DocumentFactory.createX4Document("ok", "UTF-8", null);				
			}
			else
			{
				status.setError();
				return X4DocumentFactory.createX4Document("error", "UTF-8", null);
			}
		}
		catch (Exception ex)
		{
			logger.error(ex);
			status.setError();
			return null;
		}
	}

	/**Initializes the adapter**/
	public void init (Status status, long adapterId) throws AdapterException
	{
		this.status = status;
		
	}
	
	/**
	 * Returns a bean with configuration options of provider
	 */
	public Object getConfigurationBean()
	{
		return configuration;
	}

	/** Cleans up the adapter**/
	public void cleanup() throws AdapterException
	{
	}
	
	public static class Configuration
	{
		//no configuration options
	}
	
	public i_iXjava getXserv()
	{
		try
		{
			Context ctx = new InitialContext();		
			// A fresh InitialContext is built per call; any Throwable, including a failed lookup
			// or a failed cast, is logged and turned into null.
			return (i_iXjava)ctx.lookup(Keywords.IXSERV);
		}
		catch (Throwable t)
		{
			logger.error(t);
			return null;
		}
	}
}
