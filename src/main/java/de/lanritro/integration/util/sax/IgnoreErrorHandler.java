/*
 * Lenient SAX error handler: warnings and recoverable errors are ignored and parsing goes on,
 * while a fatal error propagates and ends the parse.
 */
package de.lanritro.integration.util.sax;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * ErrorHandler that swallows warnings and recoverable errors. Fatal errors are rethrown, so the
 * parse still stops on malformed input.
 */
public class IgnoreErrorHandler implements ErrorHandler
{
	public void warning(SAXParseException e) throws SAXException
	{
	}

	public void error(SAXParseException e) throws SAXException
	{
	}

	public void fatalError(SAXParseException e) throws SAXException
	{
		// Rethrown unchanged, so the caller keeps the parser's location details.
		throw e;
	}
}
