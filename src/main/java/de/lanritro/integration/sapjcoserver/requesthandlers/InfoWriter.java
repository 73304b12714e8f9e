/*
 * Logs every incoming RFC function call and single IDoc at debug level and otherwise does nothing.
 * Sync and async function calls share one path that dumps the import, export and table parameter
 * lists as XML. Export handling, init, the TID and IDoc lists are accepted but ignored.
 */
package de.lanritro.integration.sapjcoserver.requesthandlers;

import com.sap.mw.idoc.IDoc;
import com.sap.mw.jco.JCO;

import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.sapjcoserver.IRequestHandler;
import de.lanritro.integration.server.api.i_iXjava;

import java.util.Hashtable;

import org.apache.log4j.Logger;

public class InfoWriter implements IRequestHandler {

	private static final Logger logger=Logger.getLogger(InfoWriter.class);	
	
	public void handleInputSync(JCO.Function func) throws Exception {
		handleInput(func);
	}

	public void handleInputAsync(JCO.Function func) throws Exception {
		handleInput(func);
	}

	private void handleInput(JCO.Function func) throws Exception {
		logger.debug("InfoWriter -> handle function: "+func.getName());

		JCO.ParameterList input = func.getImportParameterList();
		JCO.ParameterList export = func.getExportParameterList();
		JCO.ParameterList tables = func.getTableParameterList();

		// If XML serialization fails, the error goes to LogHelper and is swallowed, so the SAP
		// call still succeeds.
		try{
			if (input!=null) logger.debug(input.toXML()); else logger.debug("Empty input parameter");
			if (export!=null) logger.debug(export.toXML()); else logger.debug("Empty export parameter");
			if (tables!=null) logger.debug(tables.toXML()); else logger.debug("Empty tables parameter");
		}catch(Exception e){
			LogHelper.generalError(e);
		}
	}	

	/**
	 * Sets no values, so the caller gets its export parameters back as they were.
	 */
	public void handleExport(JCO.Function func) throws Exception {
	}

	public void init(i_iXjava ixserv, Hashtable settings) {
	}

	public void handleIDocASync(IDoc.Document idoc) throws Exception {
		logger.debug("InfoWriter -> Incomming IDoc:\n" + idoc.toXML());	
	}

	public void handleIDocsASync(IDoc.DocumentList documentList) throws Exception {
	}

	public void handleIDocSync(IDoc.Document idoc) throws Exception {
		logger.debug("InfoWriter -> Incomming IDoc:\n" + idoc.toXML());	
	}

	public void handleIDocsSync(IDoc.DocumentList documentList) throws Exception {
	}

	public void setTID(String tid) {
	}
	
	
}
