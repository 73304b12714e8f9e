package de.lanritro.integration.sapjcoserver;

import com.sap.mw.jco.JCO;

import de.lanritro.integration.logging.LogHelper;

import org.apache.log4j.Logger;

/**
 * Server listener
 */
public class ServerListener implements JCO.ServerErrorListener, JCO.ServerExceptionListener, 
  JCO.ServerStateChangedListener {

  private final static Logger logger = Logger.getLogger(ServerListener.class);

  /**
   * Fehlerlistener
   * @param error 
   */
  public void serverErrorOccurred(JCO.Server server, java.lang.Error error) {
    // Only logged; the listener does not act on the server.
    LogHelper.generalError(error);
  }

  /**
   * Exceptionlistener
   * @param exception 
   */
  public void serverExceptionOccurred(JCO.Server server, Exception exception) {
    LogHelper.generalError(exception);
  }

  /**
   * Statusänderung für Server
   * @param server 
   * @param old_state 
   * @param new_state 
   */
  public void serverStateChangeOccurred(JCO.Server server, int old_state, int new_state) {
    // Each state is a bit set, so several names can print at once; e.g. old_state 0x0A prints "
    // STARTED  LISTENING " and new_state 0x2C prints " LISTENING  TRANSACTION  BUSY ". Names are
    // tested in a fixed order rather than bit order, so BUSY (4) always prints last. Bits not
    // listed print nothing.
    StringBuffer sb = new StringBuffer();
    sb.append("Server ").append(server.getProgID()).append(" changed state from [");
    if ((old_state & 1) != 0)    sb.append(" STOPPED ");
    if ((old_state & 2) != 0)    sb.append(" STARTED ");
    if ((old_state & 8) != 0)    sb.append(" LISTENING ");
    if ((old_state & 0x20) != 0) sb.append(" TRANSACTION ");
    if ((old_state & 4) != 0)    sb.append(" BUSY ");
    sb.append("] to [");
    if ((new_state & 1) != 0)    sb.append(" STOPPED ");
    if ((new_state & 2) != 0)    sb.append(" STARTED ");
    if ((new_state & 8) != 0)    sb.append(" LISTENING ");
    if ((new_state & 0x20) != 0) sb.append(" TRANSACTION ");
    if ((new_state & 4) != 0)    sb.append(" BUSY ");
    sb.append("]");

    logger.info(sb.toString());
    
    
  }
}
