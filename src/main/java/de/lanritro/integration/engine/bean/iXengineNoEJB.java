/*
 * Wraps one X4engine process instance for a caller and sets the MDC logging context (instance
 * name, process id, workflow file, user id) before passing each call to the engine. initEngine
 * must run first: it stores the user, workflow file and PID, converts the start document through
 * handleX4Doc and creates the engine that every other engine method dereferences. Resume results
 * go through the same handleX4Doc conversion. A separate debug path keeps its own DebugProxy,
 * created by startDebug or startDebugWithInput, which the step, cancel and output methods then
 * use. remove cleans up the engine and drops it.
 */
package de.lanritro.integration.engine.bean;

import de.lanritro.integration.engine.X4engine;
import de.lanritro.integration.engine.X4engineFactory;
import de.lanritro.integration.engine.debug.api.DocRef;
import de.lanritro.integration.engine.debug.api.InitResult;
import de.lanritro.integration.engine.debug.api.StepResult;
import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.repository.client.XstoreClient;
import de.lanritro.integration.repository.client.api.Xstore;
import de.lanritro.integration.server.Keywords;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentException;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.StringReader;
import java.rmi.RemoteException;
import java.util.Map;

import javax.ejb.SessionContext;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.io.SAXReader;

public class iXengineNoEJB
{
  private static final long serialVersionUID = 9034399120592566659L;
  
  private static final String MODULE_NAME = "iXengineEJB[iXengineEJB]";
  private static final Logger logger = Logger.getLogger(iXengineNoEJB.class);
  /**
   * Null until initEngine and again after remove, so the engine-delegating methods need a prior
   * initEngine call.
   */
  private X4engine              engine = null;
  private String                userId;
  private String                wrkFile;
  private int                   wrkId;
  /**
   * Process id put into the MDC by initEngine, execute, executeDebug, resume and step.
   */
  private long                  PID;

  /**
   * Before initEngine the fields are unset, giving e.g. "iXEngineEJB:1234_WRF:null_PID:0".
   */
  public String toString()
  {
    String ret = "iXEngineEJB:";

    ret += Integer.toString(hashCode());
    ret += "_WRF:" + wrkFile;
    ret += "_PID:" + Long.toString(PID);

    return ret;
  }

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

  public boolean initEngine(String userId,
                            String wrkFile,
                            long PID,                    
                            Map processCTXInitParams,    
                            Object StartDOC,
                            Object initParams,           
                            int startAction)
  {
    // The MDC is set before the first log line so that the debug messages below carry instance and
    // process id.
    MDC.setInstanceName(Keywords.INSTANCENAME);
    MDC.setProcessId(PID);

    logger.debug("initEngine() is called!!!");

    // The fields must be stored before handleX4Doc runs, because its repository lookup reads
    // this.userId.
    this.userId = userId;
    this.wrkFile = wrkFile;
    this.PID = PID;

    logger.debug(MODULE_NAME + ":initEngine(" + userId + ", " + wrkFile + ", " + wrkId + ", " + PID + ")");
    logger.debug("iXengineEJB:initEngine() - PID = " + PID);

    // A null or unconvertible start document gives null here, and the factory receives null as the
    // document.
    X4Document doc = handleX4Doc(StartDOC);

    engine = X4engineFactory.createProcessInstance(userId,
                                                   wrkFile,
                                                   wrkId,
                                                   PID,
                                                   null,
                                                   processCTXInitParams,
                                                   doc,
                                                   initParams,
                                                   startAction);

    logger.debug("Set debug level."); 

    logger.debug("initEngine() end!!!");

    // On false, getEngineInitErrorMsg returns the engine's reason.
    return engine.isInitOk();
  }

  /**
   * Turns a start document or resume result into an X4Document: null stays null, non-String
   * objects and Strings longer than 4096 chars go straight to the factory, and shorter Strings
   * take the repository path below; an X4DocumentException from the factory yields null.
   */
  private X4Document handleX4Doc(Object doc)
  {
    MDC.setInstanceName(Keywords.INSTANCENAME);

    try
    {
      X4Document ret = null;

      if (doc == null)
      {
      }
      else if (doc instanceof String == false)
      {
        ret = X4DocumentFactory.createX4Document(doc, null, null);
      }
      else if (((String)doc).length() > 4096)
      {
        ret = X4DocumentFactory.createX4Document((String)doc,
                                                 null,
                                                 null);
      }
      else
      {
        // Short strings are first tried as a repository document name,
        // otherwise they are taken as the document content itself.
        try
        {
          Xstore ixstore = new XstoreClient();

          String xml = null;
          // If the lookup throws or returns null, the catch below takes over; new
          // StringReader(null) throws a NullPointerException.
          xml = ixstore.selectDocument(this.userId, (String)doc);

          SAXReader saxReader = new SAXReader();
          // External general and parameter entities are switched off, so the parser does not
          // resolve entity references to outside resources.
          saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
          saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
          Document newDoc = saxReader.read(new StringReader(xml));
          // The encoding comes from the stored document's XML declaration and the content type is
          // fixed to text/xml.
          ret = X4DocumentFactory.createX4Document(newDoc,
                                                   newDoc.getXMLEncoding(),
                                                   "text/xml");
        }
        catch (Exception ex)
        {
          ret = X4DocumentFactory.createX4Document((String)doc,
                                                   null,
                                                   null);
        }
      }

      return ret;
    }
    catch (X4DocumentException ex1)
    {
      return null;
    }
  }

  public String getEngineInitErrorMsg()
  {
    MDC.setInstanceName(Keywords.INSTANCENAME);
    MDC.setUserId(userId);

    return engine.getEngineInitError();
  }

  public boolean isDebug()
  {
    MDC.setInstanceName(Keywords.INSTANCENAME);
    MDC.setUserId(userId);

    return engine.isDebug();
  }

  /**
   * Unlike the other methods, this one sets no MDC values.
   */
  public boolean isRunning()
  {
    return engine.isRunning();
  }

  public boolean execute()
  {
    MDC.setInstanceName(Keywords.INSTANCENAME);
    MDC.setProcessId(PID);
    MDC.setWorkflowName(wrkFile);
    MDC.setUserId(userId);
    boolean b = engine.execute();
    // Only execute removes the process id afterwards; the other methods leave their MDC values
    // set.
    MDC.removeProcessId();

    return b;
  }

  public boolean executeDebug()
  {
    MDC.setInstanceName(Keywords.INSTANCENAME);
    MDC.setProcessId(PID);
    MDC.setWorkflowName(wrkFile);
    MDC.setUserId(userId);

    return engine.executeDebug();
  }

  public boolean resume()
  {
    MDC.setInstanceName(Keywords.INSTANCENAME);
    MDC.setProcessId(PID);
    MDC.setWorkflowName(wrkFile);
    MDC.setUserId(userId);
    return engine.resume();
  }

  /**
   * The result gets the same String/object rules as the start document; status goes to the engine
   * unchanged.
   */
  public boolean resume(Object result, int status)
  {
    MDC.setInstanceName(Keywords.INSTANCENAME);
    MDC.setProcessId(PID);
    MDC.setWorkflowName(wrkFile);
    MDC.setUserId(userId);
    return engine.resume(handleX4Doc(result), status);
  }

  public boolean resume(Object result)
  {
    MDC.setInstanceName(Keywords.INSTANCENAME);
    MDC.setProcessId(PID);
    MDC.setWorkflowName(wrkFile);
    MDC.setUserId(userId);
    return this.engine.resume(handleX4Doc(result));
  }

  public boolean step()
  {
    MDC.setInstanceName(Keywords.INSTANCENAME);
    MDC.setProcessId(PID);
    MDC.setWorkflowName(wrkFile);
    MDC.setUserId(userId);
    return engine.step();
  }

  public boolean stop()
  {
    MDC.setInstanceName(Keywords.INSTANCENAME);
    MDC.setUserId(userId);
    return engine.stop();
  }

  public String getEngineStatus()
  {
    MDC.setInstanceName(Keywords.INSTANCENAME);
    MDC.setUserId(userId);

    return engine.getEngineStatus();
  }

  public Object getEndResult()
  {
    MDC.setInstanceName(Keywords.INSTANCENAME);
    MDC.setUserId(userId);

    return engine.getEndResult();
  }

  public int getEndStatus()
  {
    MDC.setInstanceName(Keywords.INSTANCENAME);
    MDC.setUserId(userId);
    return engine.getEndStatus();
  }

  /**
   * Replaced on each startDebug call and null before the first one; stepInto, stepOver, cancel and
   * getOutputDocument always use the latest proxy, independent of the engine field.
   */
  private DebugProxy debugProxy = null;

  public InitResult startDebug(String userId,
                               String path,
                               String fileName,
                               String wrkId) throws RemoteException
  {
    MDC.setInstanceName(Keywords.INSTANCENAME);
    debugProxy = new DebugProxy(userId, path, fileName, wrkId);

    return debugProxy.startDebug();
  }

  public InitResult startDebugWithInput(String userId,
                                        String path,
                                        String fileName,
                                        String wrkId,
                                        String input) throws RemoteException
  {
    MDC.setInstanceName(Keywords.INSTANCENAME);
    debugProxy = new DebugProxy(userId, path, fileName, wrkId);
    return debugProxy.startDebugWithInput(input);
  }

  public StepResult stepInto() throws RemoteException
  {
    MDC.setInstanceName(Keywords.INSTANCENAME);
    return debugProxy.stepInto();
  }

  public StepResult stepOver() throws RemoteException
  {
    MDC.setInstanceName(Keywords.INSTANCENAME);
    StepResult res = null;
    
    res = debugProxy.stepOver();

    return res;
  }

  public void cancel() throws RemoteException
  {
    MDC.setInstanceName(Keywords.INSTANCENAME);
    debugProxy.cancel();
  }

  public de.lanritro.integration.engine.debug.api.Document getOutputDocument(DocRef docRef) throws RemoteException
  {
    MDC.setInstanceName(Keywords.INSTANCENAME);
    return debugProxy.getOutputDocument(docRef);
  }

  /**
   * Cleanup runs only for an engine that initialized correctly, but the reference is dropped in
   * every case, so a further engine call needs a new initEngine.
   */
  public void remove() throws RemoteException
  {
    MDC.setInstanceName(Keywords.INSTANCENAME);
    logger.debug("ejbRemove() is called!!!");

    if (engine != null && engine.isInitOk())
    {
      engine.cleanUpEngine();
    }

    engine = null;
  }
}
