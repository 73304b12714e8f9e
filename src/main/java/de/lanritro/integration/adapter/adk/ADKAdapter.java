/*
 * Turns an adapter-creation request into a generated adapter source file by handing five settings
 * to MyADK. execute reads them from an X4Document under the "input" key, at
 * /X4ADK/AdapterCreation. Without that key, it takes them from the adk.* entries of the parameter
 * table through PropertyReader. execute always returns null, so success or failure is left in the
 * status field for getStatus.
 */
package de.lanritro.integration.adapter.adk;

import de.lanritro.integration.adapter.XadManInterface;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.Hashtable;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Node;

public class ADKAdapter implements XadManInterface,Serializable{
	private static final long serialVersionUID = -3828532439557063577L;
	private static final Logger logger = Logger.getLogger(ADKAdapter.class);
	private static final int OK = 1;
	private static final int ERROR = -1;
	/**
	 * Set to OK at the start of each execute and to -1 on any caught failure, so it reflects only
	 * the latest call.
	 */
	private int status=OK;
	
	// values retrieved from input
	private String strAdapterType = "";
	private String strAuthor = "";
	private String strPackage = "";
	private String strClassname = "";
	private String strDestFolder = "";
	
	public void init() {

	}

	private X4Document getInputDocument(Hashtable params) {
		X4Document doc= (X4Document) params.get("input");
		if (doc == null)
			doc = X4DocumentFactory.createX4Document(new byte[0],null,null);

		return doc;
	}

	public X4Document execute(Hashtable params) {
		status = OK;
		try {
			// Without an input document the adk.* values are the parameters themselves.
			if (params.get("input") == null) {
				// PropertyReader leaves out missing or blank keys, so a missing adk.adaptertype
				// reaches MyADK as null, fails there and ends in the general catch below.
				new MyADK().createAdapter(PropertyReader.readADKProperties(params));
				return null;
			}
			X4Document inputDocument = getInputDocument(params);
			Document dom4jdoc = inputDocument.getAsDocument();
			
			// extract data from XML
			Node node = dom4jdoc.selectSingleNode("/X4ADK/AdapterCreation/adk.adaptertype");
			// selectSingleNode gives null when an element is absent, so getText then throws and
			// the general catch sets the error status.
			this.strAdapterType = node.getText();
			node = dom4jdoc.selectSingleNode("/X4ADK/AdapterCreation/adk.author");
			this.strAuthor= node.getText();
			node = dom4jdoc.selectSingleNode("/X4ADK/AdapterCreation/adk.package");
			this.strPackage = node.getText();
			node = dom4jdoc.selectSingleNode("/X4ADK/AdapterCreation/adk.classname");
			this.strClassname = node.getText();
			node = dom4jdoc.selectSingleNode("/X4ADK/AdapterCreation/adk.destinationfolder");
			this.strDestFolder = node.getText();

			// debug output
			this.debugAdapterInfo();

			// do the work
			MyADK myADK = new MyADK();
			myADK.createAdapter(strAdapterType, strAuthor, strPackage, strClassname, strDestFolder);
			return null;
		} catch (MalformedURLException e) {
			LogHelper.generalError(e); 
			status = -1;
			return null;
		} catch (DocumentException de) {
			LogHelper.generalError(de); 
			status = -1;
			return null;
		} catch (Exception e) {
			// Catches whatever the two branches above throw, including the exceptions MyADK wraps,
			// logs it and marks the call as failed.
			LogHelper.generalError(e); 
			status = -1;
			return null;
		}
	}

	private void debugAdapterInfo() {
		logger.debug(
				new StringBuilder("[ Adaptertype: ")
						.append(strAdapterType)
						.append("]\n[ Author: ")
						.append(strAuthor)
						.append("]\n[ Package: ")
						.append(strPackage)
						.append("]\n")
						.append("[ Classname: ")
						.append(strClassname)
						.append("][ Destination Folder: ")
						.append(strDestFolder)
						.append("]")
						.toString()
		);
	}
	
	public int getStatus() {
		return status;
	}

	public boolean Activate() {
		return true;
	}

	public boolean Passivate() {
		return true;
	} 

	public Logger getLogger() {
		return logger;
	}
}
