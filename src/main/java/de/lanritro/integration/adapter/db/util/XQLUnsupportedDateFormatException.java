/*
 * Signals that a date string matched none of the configured patterns. DateHelper.getDate throws it
 * with the message "Unsupported Date format." when every pattern fails.
 */
package de.lanritro.integration.adapter.db.util;

import de.lanritro.integration.adapter.db.errorhandler.XQLException;

public class XQLUnsupportedDateFormatException extends XQLException
{
    private static final long serialVersionUID = 4275041959193523112L;
    
      public XQLUnsupportedDateFormatException(String msg)
      {
          super(msg);
      }
      
      public XQLUnsupportedDateFormatException(Exception ex)
      {
          super(ex);
      }    
}
