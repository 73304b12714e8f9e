package de.lanritro.integration.adapter.db.util;

import de.lanritro.integration.adapter.db.errorhandler.XQLException;

/**
 * The <code>XQLQueryInterpreterException</code> is thrown, if
 * while Query Statement parsing some Exception occurred.  
 * It extends to {@link de.lanritro.integration.adapter.db.errorhandler.XQLException}.
 */
public class XQLQueryInterpreterException extends XQLException
{
    /**
     * Fixed serial version keeps serialized instances compatible. Change it only when the
     * serialized form changes.
     */
    private static final long serialVersionUID = -7063477842802938704L;
    
      public XQLQueryInterpreterException(String msg)
      {
          super(msg);
      }
      
      /**
       * Wraps the causing exception.
       */
      public XQLQueryInterpreterException(Exception ex)
      {
          super(ex);
      }    
}
