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

import java.rmi.RemoteException;
import java.util.Map;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.transaction.UserTransaction;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;

/**
 * Bean implementation class for Enterprise Bean: iXengineEJB
 */

public class iXengineEJB implements SessionBean {
    
	private static final long serialVersionUID = 9034399120592566659L;
	private static final String MODULE_NAME="iXengineEJB["+iXengineEJB.class.getSimpleName()+"]";
	
	private static final Logger logger = Logger.getLogger(iXengineEJB.class);
	
    private SessionContext sessionContext;
    /**
     * Null until initEngine. Most business methods use it without a null check, so initEngine must
     * be called first.
     */
    private X4engine engine = null;
    
    private String userId;
    private String wrkFile;
    private int wrkId;
    private long PID;
    private UserTransaction ut;
    
    /**
     * Method for SessionBeans that want to transform Bean into String 
     */
    public String toString(){
    	String ret="iXEngineEJB:";
    	ret+=Integer.toString(hashCode());
    	ret+="_WRF:"+wrkFile;
    	ret+="_PID:"+Long.toString(PID);
    	return ret;
    }
    
    /**
    * ejbCreate method called to create an EJB
    * 
    */
   public void ejbCreate() {
	   // Engine is still null here, so this only sets the MDC instance name.
	   ejbActivate();
   }

   /**
    * ejbRemove method called to destroy an EJB
    * 
    */
   public void ejbRemove() {

	MDC.setInstanceName(Keywords.INSTANCENAME);		                
	logger.debug("ejbRemove() is called!!!");
	
    // Cleanup runs only for an engine whose initialization succeeded. The reference is dropped
    // either way.
    if (engine != null){
        if (engine.isInitOk()){
            engine.cleanUpEngine();
        }        
    }
    engine = null;
    
	logger.debug("ejbRemove() end!!!");
  }
   
   /**
    * When an EJB is removed from the pool, and is reactivated to process a request, it is activated. This method
    * is called when the Container calls the activate() method for the EJB. All EJB's have this disabled 
    * for a message driven EJB.
    *  
    */
   public void ejbActivate() {
	   MDC.setInstanceName(Keywords.INSTANCENAME); 
    	if (engine != null){
        	// A failed activation is only logged. The bean stays in service with the same engine.
        	boolean passivate_ok = engine.activateEngine();
        	logger.debug(new StringBuilder(MODULE_NAME).append(".ejbActivate() was ").append(passivate_ok ? "OK." : "FAILED !!!").toString());
    }
   }

   /**
    * When since a EJB has not been used for a while, it may be passivated and returned to the pool.
    * This method is called when the Container calls the passivate() method. All EJB's have this 
    * disabled for a message driven EJB.
    * 
    */
   public void ejbPassivate() {
	   MDC.setInstanceName(Keywords.INSTANCENAME); 
   	if (engine != null){
   		// A failed passivation is only logged, just as in ejbActivate.
   		boolean passivate_ok = engine.passivateEngine();
   		logger.debug(new StringBuilder(MODULE_NAME).append(".ejbPassivate() was ").append(passivate_ok ? "OK." : "FAILED !!!").toString());
   	}
   }

   /**
    * A EJB must implement the setSessionContext method from the SessionBean interface. This method is
    * executed to pass to the EJB a reference to the EJB context. This reference can then be used for various 
    * purposes, including handling rollbacks, security, and finding other EJB's.
    * 
    */
   public void setSessionContext(SessionContext sessionContext) {
       this.sessionContext = sessionContext;
   }
   
   public boolean initEngine(String userId, String wrkFile,long PID, Map processCTXInitParams, Object StartDOC, Object initParams, int startAction){
	   MDC.setInstanceName(Keywords.INSTANCENAME);
	   MDC.setProcessId(PID);
	   logger.debug("initEngine() is called!!!");
       // Identity fields are stored before handleX4Doc runs, because its Xstore lookup reads
       // userId.
       this.userId = userId;
	   this.wrkFile = wrkFile;
	   this.PID = PID;
	   logger.debug(new StringBuilder(MODULE_NAME).append(":initEngine(").append(userId).append(", ").append(wrkFile).append(", ").append(wrkId).append(", ").append(PID).append(")").toString());	   
	   // Relies on the container having called setSessionContext before any business method.
	   ut = this.sessionContext.getUserTransaction();
	   logger.debug(new StringBuilder("iXengineEJB:initEngine() - PID = ").append(PID).toString());
	   X4Document doc = handleX4Doc(StartDOC);
	   engine = X4engineFactory.createProcessInstance(userId, wrkFile, wrkId, PID, ut, processCTXInitParams, doc, initParams, startAction);
	   logger.debug("Set debug level.");
	   logger.debug("initEngine() end!!!");
	   // False means initialization failed. getEngineInitErrorMsg then gives the reason.
	   return engine.isInitOk();
   }
   
   /**
    * Converts a start or resume value to a document. Null gives null. A non-String goes straight
    * to the factory. A String longer than 4096 characters is taken as document text. A shorter
    * String is first looked up in the Xstore as a document id for userId. If the lookup or the
    * parse fails, that String is used as text, so a 4-character value such as "<a/>" costs one
    * lookup before it is parsed.
    */
   private X4Document handleX4Doc(Object doc){
	   MDC.setInstanceName(Keywords.INSTANCENAME);
	   try {
			if (doc==null){
				return null;
			}
			else if (!(doc instanceof String)){
				return X4DocumentFactory.createX4Document(doc, null, null);
			}else if(((String)doc).length()>4096 ) {
				return X4DocumentFactory.createX4Document((String)doc, null, null);
			}else { // short strings are first tried as a document reference in the Xstore
				try {
					Xstore ixstore = new XstoreClient();
					String xml = null;
					xml = ixstore.selectDocument(userId, (String)doc);
					Document newDoc = DocumentHelper.parseText(xml);
					// Encoding comes from the stored document's XML declaration. The MIME type is
					// fixed to text/xml.
					return X4DocumentFactory.createX4Document(newDoc, newDoc.getXMLEncoding(), "text/xml");
				}
				catch (Exception ex) {
					return X4DocumentFactory.createX4Document((String)doc, null, null);    			
				}    			    			
			}
	   }catch (X4DocumentException ex) {
			// a document that cannot be created is passed on as no document
		}  
	   // Reached only when the factory throws X4DocumentException, so the caller gets no document
	   // instead of an error.
	   return null;
   }
   
   public String getEngineInitErrorMsg(){
	   MDC.setInstanceName(Keywords.INSTANCENAME);
	   MDC.setUserId(this.userId);
	   return engine.getEngineInitError();
   }
   
   public boolean isDebug(){
	   MDC.setInstanceName(Keywords.INSTANCENAME);
	   MDC.setUserId(this.userId);
	   return engine.isDebug();
   }
   
   public boolean isRunning(){
	   return engine.isRunning();
   }
   
   public boolean execute(){
	   MDC.setInstanceName(Keywords.INSTANCENAME);
	   MDC.setProcessId(this.PID);
	   MDC.setWorkflowName(this.wrkFile);
	   MDC.setUserId(this.userId);
	   boolean b = engine.execute();
	   // Only execute removes the process id from the MDC afterwards. The other methods leave it
	   // set on the thread.
	   MDC.removeProcessId();
	   return b;
   }
   
   public boolean executeDebug() {
	   MDC.setInstanceName(Keywords.INSTANCENAME);
	   MDC.setProcessId(this.PID);
	   MDC.setWorkflowName(this.wrkFile);
	   MDC.setUserId(this.userId);
	   return engine.executeDebug();
   }
   
   public boolean resume(){
	   MDC.setInstanceName(Keywords.INSTANCENAME);
	   MDC.setProcessId(this.PID);
	   MDC.setWorkflowName(this.wrkFile);
	   MDC.setUserId(this.userId);
	   return engine.resume();
   }
   
   public boolean resume(Object result, int status){
	   MDC.setInstanceName(Keywords.INSTANCENAME);
	   MDC.setProcessId(this.PID);
	   MDC.setWorkflowName(this.wrkFile);
	   MDC.setUserId(this.userId);
	   return engine.resume(handleX4Doc(result),status);
   }
   
   public boolean resume(Object result){
	   MDC.setInstanceName(Keywords.INSTANCENAME);
	   MDC.setProcessId(this.PID);
	   MDC.setWorkflowName(this.wrkFile);
	   MDC.setUserId(this.userId);
	   return engine.resume(handleX4Doc(result));
   }
   
   public boolean step(){
	   MDC.setInstanceName(Keywords.INSTANCENAME);
	   MDC.setProcessId(this.PID);
	   MDC.setWorkflowName(this.wrkFile);
	   MDC.setUserId(this.userId);
	   return engine.step();
   }
   
   public boolean stop(){
	   MDC.setInstanceName(Keywords.INSTANCENAME);
	   MDC.setUserId(this.userId);
	   return engine.stop();
   }
   
   public String getEngineStatus(){
	   MDC.setInstanceName(Keywords.INSTANCENAME);
	   MDC.setUserId(this.userId);
	   return engine.getEngineStatus();
   }
   
   public Object getEndResult(){
	   MDC.setInstanceName(Keywords.INSTANCENAME);
	   MDC.setUserId(this.userId);
	   return engine.getEndResult();
   }
   
   public int getEndStatus(){
	   MDC.setInstanceName(Keywords.INSTANCENAME);
	   MDC.setUserId(this.userId);
	   return engine.getEndStatus();
   }
   
   /**
    * Null until startDebug or startDebugWithInput. Each start replaces any earlier proxy and its
    * session. The step, cancel and output methods need a started session.
    */
   private DebugProxy debugProxy = null;

   public InitResult startDebug(String userId, String path, String fileName, String wrkId) 
   		throws RemoteException
   {
	   MDC.setInstanceName(Keywords.INSTANCENAME);
	   this.debugProxy = new  DebugProxy(userId, path, fileName, wrkId);
	   return debugProxy.startDebug();
   }


   public InitResult startDebugWithInput(String userId, String path, String fileName, String wrkId ,String input) 
   		throws RemoteException
   {
	   MDC.setInstanceName(Keywords.INSTANCENAME);
	   this.debugProxy = new  DebugProxy(userId, path, fileName, wrkId);
	   return debugProxy.startDebugWithInput(input);
   }

   
   public StepResult stepInto() throws RemoteException {
	   MDC.setInstanceName(Keywords.INSTANCENAME);
	   return debugProxy.stepInto();
   }

   public StepResult stepOver() throws RemoteException {
	   MDC.setInstanceName(Keywords.INSTANCENAME);
	   StepResult res = null;
	   res = debugProxy.stepOver(); //hand over to proxy for thread associated context management.
	   return res;
   }

   public void cancel() throws RemoteException{
	   MDC.setInstanceName(Keywords.INSTANCENAME);
	   debugProxy.cancel();
   }

   public de.lanritro.integration.engine.debug.api.Document getOutputDocument(DocRef docRef)  throws RemoteException{
	   MDC.setInstanceName(Keywords.INSTANCENAME);
	   return debugProxy.getOutputDocument(docRef);
   }
}
