/*
 * Routes an exception to one of the Logger's categorized error methods after flagging the logger's
 * status as failed. The logged text is the exception's message, or its class name when the message
 * is null, followed by " ; " and the caller's context message. The type used to pick the category
 * is the innermost cause of a SAXException chain.
 */
package de.lanritro.integration.adapter.db.errorhandler;

import de.lanritro.integration.adapter.db.config.XQLConfigurationException;
import de.lanritro.integration.adapter.db.connections.XQLConnectionException;
import de.lanritro.integration.adapter.db.logutils.Logger;
import de.lanritro.integration.adapter.db.plugins.XQLAdapterInstantiationException;
import de.lanritro.integration.adapter.db.util.XQLQueryInterpreterException;

import java.sql.SQLException;

import org.xml.sax.SAXException;

/**
 * Central error handler. <code>Xlink</code> uses this for logging and error
 * breaking.
 */

public class ErrorHandler {

	private ErrorHandler() {

	}

	public static final void handle(Exception ex, Logger log, String msg) {

		// This text comes from the outermost exception, before any SAXException unwrapping, so it
		// can differ from the type used for routing below.
		String m = (ex.getMessage() != null ? ex.getMessage() : ex.getClass().toString());
		log.setError();

		if (ex instanceof SAXException) {
			while (ex instanceof SAXException && ((SAXException) ex).getException() != null)
				ex = ((SAXException) ex).getException();
		}

		// The first matching instanceof wins, so SQLException is tested before the XQL types, and
		// any unmatched type goes to logException.
		if (ex instanceof XQLConfigurationException)
			log.logConfigurationError(m + " ; " + msg);
		else if (ex instanceof XQLConnectionException)
			log.logConnectionError(m + " ; " + msg);
		else if (ex instanceof SQLException)
			log.logSQLCommandError(m + " ; " + msg);
		else if (ex instanceof XQLAdapterInstantiationException)
			log.logProcessorInitError(m + " ; " + msg);
		else if (ex instanceof XQLQueryInterpreterException)
			log.logQueryParsingException(m + " ; " + msg);
		else if (ex instanceof XQLException)
			log.logiXlinkException(m + " ; " + msg);
		else
			log.logException(m + " ; " + msg);
	}

}
