/*
 * Looks up handler records by function name or IDoc type and builds each record's handler lazily
 * on first lookup. The table is passed in. A missing name falls back to the "*" entry, and a class
 * that cannot be loaded falls back to WorkflowStarter. The handler is initialised with the
 * repository-wide settings, overlaid with the record's own settings.
 */
package de.lanritro.integration.sapjcoserver;

import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.sapjcoserver.requesthandlers.WorkflowStarter;
import de.lanritro.integration.server.api.i_iXjava;

import java.lang.reflect.Constructor;
import java.util.Hashtable;
import java.util.Map;

import org.apache.log4j.Logger;

public class RequestHandlerRepository {

	private static Logger logger = Logger.getLogger( RequestHandlerRepository.class );
	private Hashtable repository;
	private i_iXjava ixserv;
	private Map settings;
	
	public RequestHandlerRepository(i_iXjava ixserv, Hashtable repository, Map settings)
	{
		this.repository = repository;
		this.ixserv = ixserv;
		this.settings = settings;		
	}
	
	/**
	 * Returns null when neither the name nor "*" maps to a HandlerRepositoryRecord. If creating
	 * the handler or running init throws, the error is logged and the record is returned with its
	 * handler still null, so the next lookup tries again.
	 */
	public HandlerRepositoryRecord getHandlerRecord(String funcName)
	{
		HandlerRepositoryRecord ret = null;
		Object obj = repository.get(funcName);
		if (obj == null)
		{
			obj = repository.get("*");
			if (obj == null)
			{
				return ret;
			}
		}
			
		if (!(obj instanceof HandlerRepositoryRecord))
		{
			return ret;
		}
		HandlerRepositoryRecord record = (HandlerRepositoryRecord)obj;
		
		if (record.getHandler() == null)
		{
			logger.info("Invoking class: "+record.getClassName());
			//nicht initiaiisiert, initialisieren
			try {
				Constructor p;
				try {
					Class handlerF = Class.forName(record.getClassName());
					p = handlerF.getConstructor(new Class[]{});
				}
				catch(Exception ex)
				{
					logger.error("Error while instantiating class"+record.getClassName());
					LogHelper.generalError(ex);
					Class handlerF = WorkflowStarter.class;
					p = handlerF.getConstructor(new Class[]{});
				}
				IRequestHandler handler = (IRequestHandler) p.newInstance(new Object[]{});
				Hashtable newSettings = new Hashtable();
				// Record settings are put last, so they override global keys of the same name;
				// e.g. global multi=false and record multi=true gives true.
				newSettings.putAll(settings);
				if (record.getSettings() != null)
				{
					newSettings.putAll(record.getSettings());
				}
				handler.init(ixserv, newSettings);
				record.setHandler(handler);
			}
			catch(Exception ex)
			{
				LogHelper.generalError(ex);
			}
		}
		
		return record;
	}
}
