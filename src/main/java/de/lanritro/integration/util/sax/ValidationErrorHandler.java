/*
 * Records whether validation found any error while still logging it. error and fatalError clear
 * the valid flag and then log through the parent class, while warnings are dropped without being
 * logged. Call reset between documents, because once the flag is cleared it stays false until
 * then.
 */
package de.lanritro.integration.util.sax;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * ErrorHandler with error-state for xml-Schema validation 
 *
 */
public class ValidationErrorHandler extends LoggingErrorHandler{
  /**
   * Starts true, so a document that produced no error and no fatal error counts as valid.
   */
  private boolean isValid = true;
  
  /**
   * @return true if xml is valid
   */
  public boolean isValid() {return isValid;}   
  
  /**
   * resets the valid-state
   */
  public void reset() {isValid = true;}
  
  /**
   * @param loggerClass the logging class
   */
  public ValidationErrorHandler(Class loggerClass) {
    super(loggerClass);
  }
  
  /**
   * @see org.xml.sax.ErrorHandler#warning(org.xml.sax.SAXParseException)
   */
  @Override
  public void warning(SAXParseException e)  throws SAXException {
    // avoid warnings by validation process  
  }
  
  /**
   * @see org.xml.sax.ErrorHandler#error(org.xml.sax.SAXParseException)
   */
  @Override
  public void error( SAXParseException e)  throws  SAXException{
    isValid = false;
    super.error(e);
  }
  
  /**
   * @see org.xml.sax.ErrorHandler#fatalError(org.xml.sax.SAXParseException)
   */
  @Override
  public void fatalError( SAXParseException e)  throws  SAXException{
    isValid = false;
    super.fatalError(e);
  }
}
