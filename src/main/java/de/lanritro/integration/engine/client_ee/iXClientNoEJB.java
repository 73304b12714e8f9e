/*
 * Plain class with the same database adapter operations as iXClientEJB, but it does not implement
 * SessionBean, so it is used as an ordinary object and its lifecycle methods do nothing. Each call
 * sets the MDC, builds a new Xlink with a context holding only the user id, and passes the
 * arguments through; errors are logged and rethrown as RemoteException with only the message.
 */
package de.lanritro.integration.engine.client_ee;

import de.lanritro.integration.adapter.db.Xlink;
import de.lanritro.integration.engine.context.EngineContextImpl;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.server.Keywords;

import java.rmi.RemoteException;

import javax.ejb.SessionContext;

import org.apache.log4j.Logger;

public class iXClientNoEJB
{
  private static final long serialVersionUID = -5397443878103555832L;
  private static final Logger logger = Logger.getLogger(iXClientNoEJB.class);
  /**
   * Empty string until initBean runs; that value is then used for the MDC and every Xlink context.
   */
  private String userid = "";

  public void ejbCreate()
  {
  }

  public void ejbRemove()
  {
  }

  public void ejbActivate()
  {
  }

  public void ejbPassivate()
  {
  }

  public void setSessionContext(SessionContext sessionContext)
  {
  }

  /**
   * Must precede the other calls if they should run under a real user id.
   */
  public void initBean(String userId) throws RemoteException
  {
    MDC.setInstanceName(Keywords.INSTANCENAME);

    userid = userId;
    MDC.setUserId(userid);
  }

  public boolean testConnection(String cs) throws RemoteException
  {
    MDC.setInstanceName(Keywords.INSTANCENAME);

    MDC.setUserId(userid);

    Xlink link = null;

    try
    {
      link = new Xlink();
      
      // No process is running, so the context gets null and zero for everything but the user id.
      link.setContext(new EngineContextImpl(userid, null, 0, 0L, null));
      
      return link.testConnection(cs);
    }
    catch (Exception e)
    {
      LogHelper.generalError(e);
      // Only the message survives in the RemoteException; the full trace is in the LogHelper
      // output.
      throw new RemoteException(e.getMessage());
    }
  }

  
  /**
   * The connection is described by separate data source id, version, URL and credentials rather
   * than one cs string.
   */
  public boolean testConnection(String dsid, String vers, String url,
                                String login, String passw)
                         throws RemoteException
  {
    MDC.setInstanceName(Keywords.INSTANCENAME);

    MDC.setUserId(userid);

    if (logger.isDebugEnabled())
    {
      logger.debug("iXClientEJB.testConnection started");
    }

    try
    {
      Xlink link = new Xlink();
      
      link.setContext(new EngineContextImpl(userid, null, 0, 0L, null));
      
      return link.testConnection(dsid, vers, url, login, passw);

    }
    catch (Exception e)
    {
      LogHelper.generalError(e);
      throw new RemoteException(e.getMessage());
    }
  }

  
  /**
   * Returns Xlink's schema text for the query on connection cs.
   */
  public String getSchema(String cs, String query) throws RemoteException
  {
    MDC.setInstanceName(Keywords.INSTANCENAME);

    MDC.setUserId(userid);

    if (logger.isDebugEnabled())
    {
      logger.debug("iXClientEJB.getSchema started");
    }

    try
    {
      Xlink link = new Xlink();
      
      link.setContext(new EngineContextImpl(userid, null, 0, 0L, null));
      
      return link.getSchema(cs, query);

    }
    catch (Exception e)
    {
      LogHelper.generalError(e);
      throw new RemoteException(e.getMessage());
    }
  }

  
  /**
   * Returns Xlink's query result as text; errors follow the same log-and-rethrow path.
   */
  public String getDataWithQuery(String cs, String query)
                          throws RemoteException
  {
    MDC.setInstanceName(Keywords.INSTANCENAME);

    MDC.setUserId(userid);

    if (logger.isDebugEnabled())
    {
      logger.debug("iXClientEJB.getDataWithQuery started");
    }

    try
    {
      Xlink link = new Xlink();
      
      link.setContext(new EngineContextImpl(userid, null, 0, 0L, null));
      
      return link.getDataWithQuery(cs, query);

    }
    catch (Exception e)
    {
      LogHelper.generalError(e);
      throw new RemoteException(e.getMessage());
    }
  }
}
