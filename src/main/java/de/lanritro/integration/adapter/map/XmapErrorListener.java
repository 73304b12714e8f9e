/*
 * Error listener that only logs warnings and recoverable errors, letting the processor go on, and
 * that logs and then rethrows fatal errors.
 */
package de.lanritro.integration.adapter.map;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;

/**
 * Logs the warnings and errors of the XSLT processor with the position in the stylesheet. A fatal
 * error ends the compilation or transformation.
 */
public class XmapErrorListener implements ErrorListener {

	private static final Logger logger = Logger.getLogger(XmapErrorListener.class);

	public void warning(TransformerException exception) throws TransformerException {
		logger.warn(exception.getMessageAndLocation());
	}

	public void error(TransformerException exception) throws TransformerException {
		logger.error(exception.getMessageAndLocation());
	}

	public void fatalError(TransformerException exception) throws TransformerException {
		logger.error(exception.getMessageAndLocation());
		// Rethrowing hands the failure to the caller of the compile or transform.
		throw exception;
	}
}
