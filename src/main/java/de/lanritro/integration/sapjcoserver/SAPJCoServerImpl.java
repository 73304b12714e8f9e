/*
 * Runs a JCo IDoc server that passes incoming RFC functions and IDoc lists to handlers from the
 * RequestHandlerRepository. Each transaction ID is tracked in a static map shared by all
 * instances. onCheckTID enters a new tid in state 0 and remembers it for the current thread. A
 * request handler then takes that tid through getTID and marks it as function or IDoc. onCommit
 * and onRollback run a configured workflow and record the outcome, and onConfirmTID drops the
 * entry.
 */
package de.lanritro.integration.sapjcoserver;

import com.sap.mw.idoc.IDoc;
import com.sap.mw.idoc.jco.JCoIDoc;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

import de.lanritro.integration.server.api.i_iXjava;
import de.lanritro.integration.util.config.X4ConfigFactory;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * Implementierung eines Servers
 */

public class SAPJCoServerImpl extends JCoIDoc.Server {
	private final static Logger logger = Logger.getLogger(SAPJCoServerImpl.class);

  private RequestHandlerRepository handlers;
  private i_iXjava ixserv;
  
  // <TID, Typ>
  // Typ: 1 = function, 2 = idoc
  private final static Map<String, Integer> tidMap = new ConcurrentHashMap<String, Integer>();

  // tid accepted by onCheckTID on the current server thread
  private final ThreadLocal<String> checkedTid = new ThreadLocal<String>();

  /**
   * SAPJCoServerImpl instanziieren
   * @param prop The connection properties to use
   */
  public SAPJCoServerImpl(Properties prop, RequestHandlerRepository handlers, IRepository repository, IDoc.Repository idocRepository, String id, i_iXjava ixserv) {
	  
    super(prop, repository, idocRepository);
    this.handlers = handlers;
    this.ixserv = ixserv;
  }

  /**
   * Function Handler for all functions known to this server
   */
  protected void handleRequest(JCO.Function func) throws Exception {
    long starttime = System.currentTimeMillis();
    super.handleRequest(func);
    // This lookup may create the handler on first use. An unknown name with no "*" entry gives
    // null, and the call is rejected by throwing.
    HandlerRepositoryRecord record =  handlers.getHandlerRecord(func.getName());
    if (record == null)
	{
		logger.error("Called with undeclared function: "+func.getName());
		throw new Exception("Called with undeclared function: "+func.getName());
	}
    logger.info("Incoming function: ["+func.getName()+"]");
	logger.debug("<"+func.getName()+">");
	logger.debug("<wait_for_result>"+record.isWait_for_result()+"</wait_for_result>");
	logger.debug("<in>");
	if (func.getImportParameterList() != null)
	{
		logger.debug(func.getImportParameterList().toXML());
	}
	if (func.getExportParameterList() != null)
	{	
		logger.debug(func.getExportParameterList().toXML());
	}
	
	if (func.getTableParameterList() != null)
	{
		logger.debug(func.getTableParameterList().toXML());
	}
	logger.debug("</in>");
	String tid;
	// The tid comes from this thread's earlier onCheckTID. When no checked tid is pending, getTID
	// yields an empty string, and that value is still stored and passed to the handler.
	tid = getTID();
	tidMap.put(tid, 1);
	record.getHandler().setTID(tid);
	// When wait_for_result is false, only handleInputAsync runs. When it is true, handleExport
	// runs after handleInputSync on the same function object, so any export values it sets are in
	// place when this method returns.
	if (!record.isWait_for_result())
	{
		logger.debug("Handling without waiting");
		record.getHandler().handleInputAsync(func);
	}
	else
	{
		logger.debug("Handling with response waiting");
		record.getHandler().handleInputSync(func);
		record.getHandler().handleExport(func);		
	}
	// The parameter lists are logged again after handling, so the debug output shows what the
	// handler changed.
	logger.debug("<out>");
	if (func.getImportParameterList() != null)
	{
		logger.debug("<Return_Imports>"+func.getImportParameterList().toXML()+"</Return_Imports>");
	}
		
	if (func.getExportParameterList() != null)
	{
		logger.debug("<Return Exports>"+func.getExportParameterList().toXML()+"</Return Exports>");
	}

	if (func.getTableParameterList() != null)
	{
		logger.debug("<Return_Tables>"+func.getTableParameterList().toXML()+"</Return_Tables>");
	}
	
	logger.debug("</out>");				
	logger.debug("</" + func.getName() + ">");
    long endtime = System.currentTimeMillis();
    logger.info("Function finished: "+func.getName()+" in "+(endtime-starttime)+" ms");
  }
  
  // liefert die erste freie tid zurück
  private String getTID() {
	// Tid states: 0 checked, 1 function, 2 idoc, 3 committed, -1 rolled back; confirm removes the
	// entry. Returns the tid checked on this thread while it is still in state 0, else "".
	String tid = "";
	// ConcurrentHashMap iteration does not throw while other threads add or remove tids. Matching
	// on checkedTid stops a thread from taking a tid checked on another thread; e.g. with entries
	// {A:0, B:0} and this thread's checked tid B, B is returned.
	Iterator iterator = tidMap.entrySet().iterator();
	
	while (iterator.hasNext()) {
		Map.Entry<String, Integer> entry = (Map.Entry<String, Integer>) iterator
				.next();
		Integer typ = entry.getValue();

		if (typ != null && typ == 0 && entry.getKey().equals(checkedTid.get())) {
			tid = entry.getKey();
			break;
		}

	}
	return tid;
  }
  
  /** 
   * Request Handler for all functions received via IRepository
   * 
   */
  
  protected void handleRequest(JCO.Request req, JCO.Response resp) throws Exception {
	  logger.debug("handleRequest Request Response");
	  super.handleRequest(req, resp);
  }  
  
  /**
   * IDoc handler for all IDocs known to this server
   * @param documentList
   * @throws Exception
   */
  
  protected void handleRequest(IDoc.DocumentList documentList) throws Exception {
	  super.handleRequest(documentList);
	  String tid = "";
	  // The first document's IDoc type selects the handler for the whole list, so every document
	  // in the list goes to that one handler.
	  IDoc.Document idoc = documentList.first();
	  logger.info("Incoming IDoc: "+idoc.getIDocType());
	  HandlerRepositoryRecord record =  handlers.getHandlerRecord(idoc.getIDocType());
		if (record == null)
		{
			logger.error("Called with undeclared IDoc nr. "+idoc.getIDocNumber()+" type: "+idoc.getIDocType());
			throw new Exception("Called with undeclared IDoc nr. "+idoc.getIDocNumber()+" type: "+idoc.getIDocType());
	}
	  tid = getTID();
	  tidMap.put(tid, 2);
	  record.getHandler().setTID(tid);
	  // multi is read only from the record's own settings, as a string parsed by
	  // Boolean.parseBoolean. A missing key or any value other than "true" (in any case) gives one
	  // handleIDocSync call per document. true gives a single handleIDocsSync call with the whole
	  // list.
	  boolean multi = record.getSettings() != null && Boolean.parseBoolean((String)record.getSettings().get("multi"));
	  	if (!multi)
	  	{
		  Iterator iterator = documentList.iterator();
		  logger.debug("handleRequest IDoc count: "+documentList.size());
		  while (iterator.hasNext()) 
		  {
			idoc = (IDoc.Document) iterator.next();
			if (record == null)
			{
				logger.error("Called with undeclared IDoc nr. "+idoc.getIDocNumber()+" type: "+idoc.getIDocType());
				return;
			}
			record.getHandler().handleIDocSync(idoc);		  
		  }
	  	}
	  	else 
	  	{
			logger.debug("Incoming IDoc:\n"+idoc.toXML());
			record.getHandler().handleIDocsSync(documentList);
		}
  }
  
  /**
   * Check Transaction ID
   * True: Server executes the transaction
   * False: Server ignores the transaction
   * @param tid 
   * @return check result 
   */
  protected boolean onCheckTID(String tid) {
	  // Accepts a tid that is unknown, still in state 0, or rolled back (-1), and remembers it for
	  // this thread. A tid in state 1, 2 or 3 returns false, so the transaction is not run again;
	  // e.g. a tid committed earlier and resent before confirmation is refused.
	  logger.debug("##### Entered [SAPJCoServerImpl.onCheckTID] with tid ["+tid+"] #####");
	  Integer tidState;
	  boolean ret = false;
	  tidState = tidMap.get(tid);
	  if (tidState == null) {
		  tidMap.put(tid, 0);
		  checkedTid.set(tid);
		  ret = true;
		  logger.debug("### tid ["+tid+"] not present, adding to tidMap, returning ["+ret+"]");
		  
	  } else {
		  if (tidState == 0 || tidState == -1 )
		  {
			  checkedTid.set(tid);
			  ret = true;
			  logger.debug("### tid ["+tid+"] created or rolled back, returning ["+ret+"]");
		  }
	  }
    
	  return ret;
  }
  
  /**
   * Confirm Transaction ID
   * The transaction is finished, the tid is released
   * @param tid
   */
  protected void onConfirmTID(String tid) {
	  logger.debug("##### Entered [SAPJCoServerImpl.onConfirmTID] with tid ["+tid+"] #####");
	  // Once the entry is removed, a later check of the same tid treats it as new.
	  releaseTid(tid);
  }
  
  /**
   * commit
   */
  protected void onCommit(String tid) {
	  logger.debug("##### Entered [SAPJCoServerImpl.onCommit] with tid ["+tid+"] #####");
	  String typ = "";
	  String userID = null;
	  String workflowname = null;
	  // State 1 selects the config keys x4.jcoServer.function.commit.userId and .process, and
	  // state 2 selects the idoc keys. Any other state leaves typ as the empty literal, so no
	  // workflow runs.
	  switch (tidMap.get(tid)) {
	  case 0: break;
	  case 1: typ = "function";
	  	 break;
	  case 2: typ = "idoc";
	  	 break;
	  }
	  userID = X4ConfigFactory.get().getValue("x4.jcoServer." + typ + ".commit.userId");
	  workflowname = X4ConfigFactory.get().getValue("x4.jcoServer." + typ + ".commit.process");
	  try {
		  // The workflow receives the tid wrapped as <TID>…</TID>. A negative status is only
		  // logged, and the tid is still marked committed (3). An exception from executeWorkflow
		  // skips the state change.
		  if (userID != null && !userID.isEmpty() && workflowname != null && !workflowname.isEmpty() && typ != "")
		  {
			  if (ixserv.executeWorkflow(userID, workflowname, null, "<TID>" + tid + "</TID>").getNumStatus() < 0) {
				  logger.error("Commit for :" + tid + " not possible.");
			  }
		  }
		  tidMap.put(tid, 3);
	  } catch (Exception e) {
		  logger.error("Commit for :"+tid+" not possible.", e);
	  }
	  
  }  
  
  protected void onRollback(String tid) {
	  logger.debug("##### Entered [SAPJCoServerImpl.onRollback] with tid ["+tid+"] #####");
	  String typ = "";
	  String userID = null;
	  String workflowname = null;
	  // Follows the commit pattern with the rollback keys, then sets state -1. onCheckTID accepts
	  // state -1, so the same tid can be run again.
	  switch (tidMap.get(tid)) {
	  case 0: break;
	  case 1: typ = "function";
	  	 break;
	  case 2: typ = "idoc";
	  	 break;
	  }
	  userID = X4ConfigFactory.get().getValue("x4.jcoServer." + typ + ".rollback.userId");
	  workflowname = X4ConfigFactory.get().getValue("x4.jcoServer." + typ + ".rollback.process");
	  try {
		  if (userID != null && !userID.isEmpty() && workflowname != null && !workflowname.isEmpty() && typ != ""){
			  if (userID != null && userID != "" && workflowname != null && workflowname != "" && typ != "")
			  {
				  	if (ixserv.executeWorkflow(userID, workflowname, null, "<TID>" + tid + "</TID>").getNumStatus() < 0) {
				  		logger.error("Rollback for :" + tid + " not possible.");
				  	}
			  }
		  }
		  tidMap.put(tid, -1);
	  } catch (Exception e) {
		  logger.error("Rollback for :"+tid+" not possible.", e);
	  }
  }  
  
  // entfernt tid aus tidMap
  private void releaseTid(String tid) {
	  logger.debug("### Removing tid ["+tid+"] from tidMap");
	  tidMap.remove(tid);
  }

public RequestHandlerRepository getRequestHandlerRepository() {
	return handlers;
}

public void setRequestHandlerRepository(RequestHandlerRepository handlers) {
	this.handlers = handlers;
}
}
