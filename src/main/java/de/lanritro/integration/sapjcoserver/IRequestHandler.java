/*
 * Contract for handlers of SAP calls. RequestHandlerRepository calls init once with the server API
 * and the merged settings. The server then calls setTID before each call, and after that one of
 * the function or IDoc methods, chosen by the record's wait_for_result and multi settings.
 */
package de.lanritro.integration.sapjcoserver;

import com.sap.mw.idoc.IDoc;
import com.sap.mw.jco.JCO;

import de.lanritro.integration.server.api.i_iXjava;

import java.util.Hashtable;

public interface IRequestHandler {

	public void init(i_iXjava ixserv,  Hashtable settings);
	
	/**
	 * 
	 * @param func function received from sap
	 */
	public void handleInputSync(JCO.Function func) throws Exception;

	/**
	 * 
	 * @param func function received from sap
	 */
	public void handleInputAsync(JCO.Function func) throws Exception;
	
	
	public void handleExport(JCO.Function func) throws Exception;


	public void handleIDocSync(IDoc.Document key) throws Exception;
	
	
	public void handleIDocsSync(IDoc.DocumentList keys) throws Exception;

	public void handleIDocASync(IDoc.Document key) throws Exception;
	
	
	public void handleIDocsASync(IDoc.DocumentList keys) throws Exception;

	
	public void setTID(String tid);
	
}
