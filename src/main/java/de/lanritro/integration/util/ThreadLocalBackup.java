/*
 * The field initializers take a snapshot of the per-thread state at construction. restoreBackup
 * writes every part back and replaces whatever was set in between. So create the backup before the
 * nested work and restore it after that work, e.g. in a finally block so that it also runs on
 * failure.
 */
package de.lanritro.integration.util;

import de.lanritro.integration.engine.context.api.EngineContext;
import de.lanritro.integration.engine.context.api.ThreadLocalFacadeForContext;
import de.lanritro.integration.urlhandlers.context.ThreadLocalFacade;
import de.lanritro.integration.urlhandlers.xstore.X4RepositoryConnectionParameters;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.MDC;

/**
 * Saves the thread-local values of the current thread (process context, engine context,
 * repository connection, log MDC) when created, and puts them back on restoreBackup(), e.g.
 * around a nested process call on the same thread.
 */
public class ThreadLocalBackup {

	private final Map context = ThreadLocalFacade.getContextObject();

	private final EngineContext engineContext = ThreadLocalFacadeForContext.getContextObject();

	private final X4RepositoryConnectionParameters.ConnectionParameters repository = X4RepositoryConnectionParameters
			.getConnectionParameters();

	/**
	 * Cloned so that MDC changes made after the backup don't alter it; an empty table stands for
	 * an MDC that had no entries.
	 */
	private final Hashtable mdc = MDC.getContext() == null ? new Hashtable() : (Hashtable) MDC.getContext().clone();

	public void restoreBackup() {
		ThreadLocalFacade.init(context);
		ThreadLocalFacadeForContext.init(engineContext);
		// If there were no connection parameters at backup time, none are left in place after the
		// restore.
		if (repository == null)
			X4RepositoryConnectionParameters.clear();
		else
			X4RepositoryConnectionParameters.setURLParameters(repository.getCollection(), repository.getInstanceId(),
					repository.getContextProperties(), repository.getUrl());
		// Clearing first removes keys added after the backup, which putting back the saved entries
		// alone would keep.
		MDC.clear();
		for (Iterator i = mdc.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			MDC.put((String) entry.getKey(), entry.getValue());
		}
	}
}
