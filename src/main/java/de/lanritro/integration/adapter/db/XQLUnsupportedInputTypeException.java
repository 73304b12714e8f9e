/*
 * XQLException subtype for input of an unsupported type, built either from a message or by
 * wrapping another exception.
 */
package de.lanritro.integration.adapter.db;

import de.lanritro.integration.adapter.db.errorhandler.XQLException;

public class XQLUnsupportedInputTypeException extends XQLException
{

  private static final long serialVersionUID = 2711498719137924914L;

  public XQLUnsupportedInputTypeException(String msg)
  {
    super(msg);
  }

  public XQLUnsupportedInputTypeException(Exception ex)
  {
    super(ex);
  }
}
