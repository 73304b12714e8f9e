/*
 * Signals that an adapter could not be created, and passes either a message or the causing
 * exception to XQLException.
 */
package de.lanritro.integration.adapter.db.plugins;

import de.lanritro.integration.adapter.db.errorhandler.XQLException;

public class XQLAdapterInstantiationException extends XQLException {

	private static final long serialVersionUID = 7213744965392007319L;

  public XQLAdapterInstantiationException(String msg) {
    super(msg);
  }

  public XQLAdapterInstantiationException(Exception ex) {
    super(ex);
  }

}
