/*
 * Describes the import, export and table parameters of one SAP function as XML, using JCo. execute
 * reads the function name from the bapiname node of the input document, opens a JCo client built
 * from the same parameter table, and looks up the function template by the upper-cased name. The
 * parameter lists are written into input, output and table elements inside a bapicall element
 * under an X4SAP root. On an exception, the exception text comes back as the result document and
 * status becomes ERROR. A client that was created is disconnected in finally.
 */
package de.lanritro.integration.adapter.bapistructureadapter;

import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.JCO;

import de.lanritro.integration.adapter.XadManInterface;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.util.Hashtable;
import java.util.Properties;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Node;

/**
 * Adapter that describes the input, output and table parameters of a BAPI
 * as an XML document.
 */
public class BAPIStructureAdapter implements XadManInterface {

	/**
	 * status is set to OK at the start of each execute and to ERROR when that execute fails.
	 */
	private final static int OK = 1;
	private final static int ERROR = -1;
	/**
	 * Reset at the start of every execute, so getStatus reports only the latest call.
	 */
	private int status = OK;

	public BAPIStructureAdapter() {
	}

	public void init() {

	}

	private X4Document getInputDocument(Hashtable params) {
		X4Document doc = (X4Document) params
				.get("input");

		return doc;
	}

	public X4Document execute(Hashtable params) {
		String strBAPIname = "";
		Document returnRoot;
		JCO.Client connection = null;
		status = OK;

		try {

			X4Document inputDocument = getInputDocument(params);
			Document dom4jdoc = inputDocument.getAsDocument();

			// If the node is absent, selectSingleNode returns null, and getText then throws into
			// the catch below.
			Node node = dom4jdoc.selectSingleNode("/X4/BAPIStructureAdapter/bapiname"); //$NON-NLS-1$
			strBAPIname = node.getText();

	
			Properties props = new Properties();
			// Every entry of params is copied into the JCo client properties, including the input
			// document itself.
			props.putAll(params);

			connection = JCO.createClient(props);
			JCO.Repository repository = new JCO.Repository("X4", connection);
			connection.connect(); 

			// Only the lookup is upper-cased; the name attribute keeps the caller's spelling (e.g.
			// lookup BAPI_X, output name="bapi_x").
			IFunctionTemplate ft = repository
			.getFunctionTemplate(strBAPIname.toUpperCase());

	
			JCO.Function function = ft.getFunction(); 
			
			returnRoot = DocumentHelper
					.parseText("<X4SAP/>"); //$NON-NLS-1$
			
			String sdoc = "<bapicall" + " name=\"" + strBAPIname + "\">"; //$NON-NLS-1$	

			if (function.getImportParameterList()!= null)
				sdoc += "<input>" + function.getImportParameterList().toXML() + "</input>";
			else 
				sdoc += "<input/>";
			
			if (function.getExportParameterList()!= null)
				sdoc += "<output>" +function.getExportParameterList().toXML() +"</output>";
			else 
				sdoc += "<output/>";
			
			// Tables give structure only, no rows: a table ITEMS with field MATNR becomes
			// <TABLES><ITEMS><MATNR /></ITEMS></TABLES>.
			if (function.getTableParameterList()!= null){
				StringBuffer text = new StringBuffer();
			  
				JCO.ParameterList tables = function.getTableParameterList();
				text.append("<TABLES>\n");
	             
				JCO.FieldIterator iter = tables.fields();
				while(iter.hasNextFields())
				{
					JCO.Field element = iter.nextField();
					text.append("  <"+ element.getName() + ">\n");
					JCO.FieldIterator tabiter = element.getTable().fields();
					while(tabiter.hasNextFields())
					{
						JCO.Field tabElement = tabiter.nextField();
						text.append("    <"+ tabElement.getName().toString() + " />\n");
					}
					text.append("  </"+ element.getName() + ">\n");
				}
				text.append("</TABLES>\n");
				sdoc += "<table>" +text.toString() +"</table>";

			} else {
				sdoc += "<table/>";
			}
			sdoc += "</bapicall>";
			// The assembled string must be well-formed XML, because a parse error here falls into
			// the catch.
			Document bapicall = DocumentHelper.parseText(sdoc);
			returnRoot.getRootElement().add(bapicall.getRootElement());

		} catch (Exception e) { 
			LogHelper.generalError(e);
			status = ERROR;
			// The error document carries e.toString() with UTF-8 as its encoding.
			return X4DocumentFactory.createX4Document(e.toString(),"UTF-8",null); //$NON-NLS-1$
		} finally {
			if (connection != null)
				connection.disconnect();
		}
		return X4DocumentFactory.createX4Document(returnRoot);
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Activate and Passivate do no work and always report success.
	 */
	public boolean Activate() {

		return true;
	}

	public boolean Passivate() {
		return true;
	}
}
