/*
 * Reports SAX parse problems through a log4j logger named after the given class, at warn, error
 * and fatal level respectively. It never rethrows, so after each report parsing continues as far
 * as the parser allows.
 */
package de.lanritro.integration.util.sax;

import org.apache.log4j.Logger;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * ErrorHandler uses log4j
 *
 */
public class LoggingErrorHandler implements ErrorHandler{
  private final Logger logger;

  /**
   * @param loggerClass Logger
   */
  public LoggingErrorHandler(Class loggerClass){
    logger = Logger.getLogger(loggerClass);
  }

  /* (non-Javadoc)
   * @see org.xml.sax.ErrorHandler#warning(org.xml.sax.SAXParseException)
   */
  public void  warning(SAXParseException e)  throws SAXException {
    logger.warn(formatMessage(e));
  }

  /* (non-Javadoc)
   * @see org.xml.sax.ErrorHandler#error(org.xml.sax.SAXParseException)
   */
  public void  error( SAXParseException e )  throws  SAXException  {
    logger.error (formatMessage(e));
  }

  /* (non-Javadoc)
   * @see org.xml.sax.ErrorHandler#fatalError(org.xml.sax.SAXParseException)
   */
  public void  fatalError( SAXParseException e )  throws  SAXException  {
    logger.fatal (formatMessage(e));
  }

  private String formatMessage(SAXParseException e){
    return new StringBuilder("[").append(e.getLineNumber()).append(",").append(e.getColumnNumber()).append(",").
    append(e.getSystemId()).
    append("] ").
    append(e.getMessage()).
    toString();
  }
  
}
