/*
 * Passes SAP JCo function calls and IDocs into i-iXjava workflows. Each request becomes an X4SAP
 * XML document tagged with the current TID. User ID and workflow name come from the init settings,
 * or from configuration when a setting is null or empty. Sync variants call executeWorkflow and
 * treat a negative status as failure; async variants call startWorkflow and do not inspect a
 * result. For sync function calls the result is kept in myX4result and later copied into the
 * function's export and table parameters by handleExport. init must therefore run before any
 * handler, and handleInputSync before handleExport on the same instance.
 */
package de.lanritro.integration.sapjcoserver.requesthandlers;

import com.sap.mw.idoc.IDoc;
import com.sap.mw.jco.JCO;

import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.sapjcoserver.IDocUtils;
import de.lanritro.integration.sapjcoserver.IRequestHandler;
import de.lanritro.integration.server.api.Result;
import de.lanritro.integration.server.api.i_iXjava;
import de.lanritro.integration.util.config.X4ConfigFactory;
import de.lanritro.integration.util.x4documents.X4Document;

import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Node;

/**
 *
 * This writer is the base writer for sending informations into the i-iXjava framework
 * 
 */
public class WorkflowStarter implements IRequestHandler {

	private static final Logger logger = Logger.getLogger(WorkflowStarter.class);

	/**
	 * Settings map given to init; only the keys userID and workflowname are read.
	 */
	private Hashtable settings;
	private i_iXjava ixserv;
	/**
	 * Set only by a successful handleInputSync and never cleared here, so it keeps the last sync
	 * result until the next one replaces it.
	 */
	private X4Document myX4result = null;
	/**
	 * Transaction ID written into every document built afterwards; createDoc writes the text null
	 * if it was never set.
	 */
	private String TID;
	
	public void setTID(String tid){
		this.TID=tid;
	}
	
	/**
	 * Errors in this method, such as a missing OUTPUT node that makes selectSingleNode return
	 * null, are logged and not rethrown, so the function returns with exports only partly filled.
	 */
	public void handleExport(JCO.Function func) throws Exception {
		try{
			logger.debug("Handling export WorkflowStarter");

			// No stored sync result means nothing to copy, for example when only async calls have
			// run.
			if (myX4result == null) {
				return;
			}
			logger.debug("Comes from X4:\n"+myX4result.getAsDocument().asXML());
	
			JCO.ParameterList exports = func.getExportParameterList();
			JCO.ParameterList tables = func.getTableParameterList();
	
			org.dom4j.Document doc = myX4result.getAsDocument();
			
			if (exports != null) { 
				exports.fromXML(doc.selectSingleNode("/X4SAP/bapicall/output/OUTPUT").asXML());
			}
	
			if (tables != null) {
				// Each child of TABLES is matched to the JCo table with the same element name,
				// e.g. an element named ITEMS fills tables.getTable("ITEMS").
				List nodes=doc.selectNodes("/X4SAP/bapicall/table/TABLES/*");
				Iterator it=nodes.iterator();
				while(it.hasNext()){
					Node elem=(Node)it.next();
					logger.debug("Fill Table: "+elem.getName());
					JCO.Table table = tables.getTable(elem.getName());
					
					table.fromXML(elem.asXML());
				}
			}
		}catch(Exception e){
			LogHelper.generalError(e);
		}
	}
	
	/**
	 * Builds the workflow input by string concatenation, so the TID and function name are inserted
	 * unescaped. For a function Z_F it yields <X4SAP tid="..."><bapicall name="Z_F"> then input,
	 * output and table sections, each empty when its list is null. The output section holds the
	 * export values as they stand before the workflow runs. The attribute here is lowercase tid,
	 * unlike the TID attribute on IDoc documents.
	 */
	private String createDoc(JCO.Function func) throws Exception {
		logger.debug(func.toString());
		
		JCO.ParameterList imports = func.getImportParameterList();
		JCO.ParameterList exports = func.getExportParameterList();
		JCO.ParameterList tables = func.getTableParameterList();
		
		String doc = "<X4SAP tid=\""+TID+"\">\n" + "\t<bapicall name=\"" + func.getName() + "\">";
		if(imports!=null)
			doc+="<input>" + imports.toXML() + "</input>";
		else
			doc+="<input/>";
		
		if(exports!=null)
			doc+="<output>" + exports.toXML() + "</output>";
		else
			doc+="<output/>";
		
		if(tables!=null)
			doc+="<table>" + tables.toXML() + "</table>";
		else
			doc+="<table/>";
		
		doc+="</bapicall></X4SAP>";

		return doc;
	}
	
	public void handleInputSync(JCO.Function func) throws Exception {
		logger.debug("Starting handling inputSync WorkflowStarter: "+new Date());

		String doc=createDoc(func);
		
		// Get parameters
		String userID = (String) settings.get("userID");
		// A null or empty setting falls back to the function-handler config key; the IDoc handlers
		// use the idoc-handler keys instead.
		if (userID == null || "".equals(userID))
			userID = X4ConfigFactory.get().getValue("x4.jcoServer.function.handler.userId");

		String workflowname = (String) settings.get("workflowname");
		if (workflowname == null || "".equals(workflowname))
			workflowname = X4ConfigFactory.get().getValue("x4.jcoServer.function.handler.process");

		// Call X4
		try{
			Result res = ixserv.executeWorkflow(userID, // user
					workflowname, // workflowname
					null, // thread 
					doc); // doc
			// A negative status is turned into an exception whose message is the result document's
			// text; the catch below logs it and rethrows it to the JCo caller.
			if (res.getNumStatus() < 0)
				throw new Exception(res.getResultAsX4Document().getAsString());
	
			// Stored only after the status check passes, so a failed call leaves the previous
			// result in place.
			myX4result = res.getResultAsX4Document();
		}catch(Exception e){
			logger.error("Error calling X4 sync: "+e.getMessage());
			throw e;
		}
	}	

	public void handleInputAsync(JCO.Function func) throws Exception {
		logger.debug("Starting handling inputAsync WorkflowStarter: "+new Date());

		String doc=createDoc(func);
		
		// Get parameters
		String userID = (String) settings.get("userID");
		if (userID == null || "".equals(userID))
			userID = X4ConfigFactory.get().getValue("x4.jcoServer.function.handler.userId");

		String workflowname = (String) settings.get("workflowname");
		if (workflowname == null || "".equals(workflowname))
			workflowname = X4ConfigFactory.get().getValue("x4.jcoServer.function.handler.process");

		// Call X4
		try{
			// Starts the workflow without waiting, so no result is kept and handleExport has
			// nothing new to copy.
			ixserv.startWorkflow(userID, // user
					workflowname, // workflowname
					null, // thread
					doc); // doc
		}catch(Exception e){
			logger.error("Error calling X4 sync: "+e.getMessage());
			throw e;
		}
	}	

	/**
	 * Must run before any handler, because settings and ixserv are used without null checks.
	 */
	public void init(i_iXjava ixserv, Hashtable settings) {
		this.settings = settings;
		this.ixserv = ixserv;
	}

	public void handleIDocSync(IDoc.Document idoc) throws Exception {
		String userID = (String) settings.get("userID");
		if (userID == null || "".equals(userID))
			userID = X4ConfigFactory.get().getValue("x4.jcoServer.idoc.handler.userId");

		String workflowname = (String) settings.get("workflowname");
		if (workflowname == null || "".equals(workflowname))
			workflowname = X4ConfigFactory.get().getValue("x4.jcoServer.idoc.handler.process");

		// Parsing an empty root gives a dom4j document to which the converted IDoc elements are
		// added as children.
		Document doc = DocumentHelper.parseText("<X4SAP/>");
		doc.getRootElement().addAttribute("TID", TID);
		doc.getRootElement().add(IDocUtils.convertIDoc(idoc));

		// Call X4
		try{
			Result res = ixserv.executeWorkflow(userID, // user
					workflowname, // workflowname
					null, // thread
					doc.asXML()); // doc
			// Unlike handleInputSync, the result is only checked for failure and not stored, since
			// IDocs have no export parameters.
			if (res.getNumStatus() < 0)
				throw new Exception(res.getResultAsX4Document().getAsString());
		}catch(Exception e){
			logger.error("Error calling X4 sync: "+e.getMessage());
			throw e;
		}
	}
	
	public void handleIDocASync(IDoc.Document idoc) throws Exception {
		String userID = (String) settings.get("userID");
		if (userID == null || "".equals(userID))
			userID = X4ConfigFactory.get().getValue("x4.jcoServer.idoc.handler.userId");

		String workflowname = (String) settings.get("workflowname");
		if (workflowname == null || "".equals(workflowname))
			workflowname = X4ConfigFactory.get().getValue("x4.jcoServer.idoc.handler.process");
		
		Document doc = DocumentHelper.parseText("<X4SAP/>");
		doc.getRootElement().addAttribute("TID", TID);
		doc.getRootElement().add(IDocUtils.convertIDoc(idoc));

		// Call X4
		try{
			ixserv.startWorkflow(userID, // user
					workflowname, // workflowname
					null, // thread
					doc.asXML()); // doc
		}catch(Exception e){
			logger.error("Error calling X4 async: "+e.getMessage());
			throw e;
		}
	}
		
	public void handleIDocsSync(IDoc.DocumentList documentList) throws Exception {
		String userID = (String) settings.get("userID");
		if (userID == null || "".equals(userID))
			userID = X4ConfigFactory.get().getValue("x4.jcoServer.idoc.handler.userId");

		String workflowname = (String) settings.get("workflowname");
		if (workflowname == null || "".equals(workflowname))
			workflowname = X4ConfigFactory.get().getValue("x4.jcoServer.idoc.handler.process");
		
		Document doc = DocumentHelper.parseText("<X4SAP/>");
		doc.getRootElement().addAttribute("TID", TID);

		Iterator iterator = documentList.iterator();

		logger.debug("handleRequest IDoc count: " + documentList.size());

		// Every IDoc in the list is added under the single root in iteration order, so one
		// workflow call covers the whole list. An empty list sends just the root with its TID.
		while (iterator.hasNext()) {
			IDoc.Document idoc = (IDoc.Document) iterator.next();
			doc.getRootElement().add(IDocUtils.convertIDoc(idoc));
		}
		
		// Call X4
		try{
			Result res = ixserv.executeWorkflow(userID, // user
					workflowname, // workflowname
					null, // thread
					doc.asXML()); // doc
			if (res.getNumStatus() < 0)
				throw new Exception(res.getResultAsX4Document().getAsString());
		}catch(Exception e){
			logger.error("Error calling X4 sync: "+e.getMessage());
			throw e;
		}

	}

	public void handleIDocsASync(IDoc.DocumentList documentList) throws Exception {
		String userID = (String) settings.get("userID");
		if (userID == null || "".equals(userID))
			userID = X4ConfigFactory.get().getValue("x4.jcoServer.idoc.handler.userId");

		String workflowname = (String) settings.get("workflowname");
		if (workflowname == null || "".equals(workflowname))
			workflowname = X4ConfigFactory.get().getValue("x4.jcoServer.idoc.handler.process");
		
		Document doc = DocumentHelper.parseText("<X4SAP/>");
		doc.getRootElement().addAttribute("TID", TID);

		Iterator iterator = documentList.iterator();

		logger.debug("handleRequest IDoc count: " + documentList.size());

		while (iterator.hasNext()) {
			IDoc.Document idoc = (IDoc.Document) iterator.next();
			doc.getRootElement().add(IDocUtils.convertIDoc(idoc));
		}
		
		// Call X4
		try{
			ixserv.startWorkflow(userID, // user
					workflowname, // workflowname
					null, // thread
					doc.asXML()); // doc
		}catch(Exception e){
			logger.error("Error calling X4 sync: "+e.getMessage());
			throw e;
		}
	}
	
	public static void main(String[] args) {
	}
	
	
}
