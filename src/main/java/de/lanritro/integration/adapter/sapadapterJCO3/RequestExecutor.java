/*
 * Runs an XML request rooted at X4SAP against an SAP system through JCo. Each bapicall element
 * becomes a remote function call, and its export and table parameters are written back as XML.
 * Each X4IDoc element is built into an IDoc and sent under a newly created TID. The constructor
 * picks the destination and begins a stateful JCo context, either for this executor alone or
 * shared through the engine context for a whole transaction. execute then runs all BAPI calls
 * before all IDocs, and parseIDocElement maps nested XML onto IDoc segments.
 */
package de.lanritro.integration.adapter.sapadapterJCO3;

import com.sap.conn.idoc.IDocConversionException;
import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocException;
import com.sap.conn.idoc.IDocFieldNotFoundException;
import com.sap.conn.idoc.IDocIllegalTypeException;
import com.sap.conn.idoc.IDocMetaDataUnavailableException;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocSegment;
import com.sap.conn.idoc.IDocSyntaxException;
import com.sap.conn.idoc.jco.JCoIDoc;
import com.sap.conn.jco.JCoContext;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoFunctionTemplate;
import com.sap.conn.jco.JCoRepository;

import de.lanritro.integration.adapter.core.ProcessContext;
import de.lanritro.integration.engine.context.api.EngineContext;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.util.XML10Support;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

public class RequestExecutor {

	private static final Logger logger = Logger.getLogger(RequestExecutor.class);

	private static final ResourceBundle bundle = ResourceBundle.getInstance("de/lanritro/integration/general_bundle");

	private JCoRepository myRepository;

	private IDocRepository myIdocRep;

	private JCoDestination myConnection;

	private boolean useTransaction = false;

	private String transactionID = "";

	/**
	 * Holds the destination whose context was begun for a transaction; it is stored in the engine
	 * context under connectionName.
	 */
	SAPConnectionHolder connectionHolder = null;

	EngineContext context = null;

	String connectionName = "";

	/**
	 * A missing x4.transactionEnabled property makes getProperty return null, so trim throws; the
	 * catch turns that, or any other value than TRUE, into non-transactional mode.
	 */
	public RequestExecutor(Properties properties, JCoDestination myCon) throws JCoException {
		try {
			if (properties.getProperty("x4.transactionEnabled").trim().equalsIgnoreCase("TRUE")) {
				useTransaction = true;
				transactionID = properties.getProperty("x4.transactionID");
			} else {
				useTransaction = false;
			}
		} catch (Exception e) {
			useTransaction = false;
		}

		logger.debug("Request executor - running in transaction: " + useTransaction);

		// Try to get transactionally-attached EC
		long stime = System.currentTimeMillis();
		if (useTransaction) {
			context = ProcessContext.getEngineContext();
			connectionName = "SAPClient_" + transactionID;
			logger.debug("using transactionID: " + transactionID);
			// With transactionID "42" the key is "SAPClient_42". A second executor in the same
			// transaction finds this holder and reuses its destination without beginning the
			// context again.
			connectionHolder = (SAPConnectionHolder) context.getObject(connectionName);
			if (connectionHolder != null) {
				myConnection = connectionHolder.getMyConnection();
				logger.debug("using connection: " + connectionName);
			} else {
				myConnection = myCon;
				// The context is begun only by the first executor of a transaction; execute never
				// ends it while useTransaction is set.
				JCoContext.begin(myConnection);
				connectionHolder = new SAPConnectionHolder(myConnection);
				if (useTransaction)
					context.setObject(connectionName, connectionHolder);
				logger.debug("created connection: " + connectionName);
			}
		} else {
			myConnection = myCon;
			// Outside a transaction the context begun here is ended in execute's finally block.
			JCoContext.begin(myConnection);
		}
		myRepository = myConnection.getRepository();
		myIdocRep = JCoIDoc.getIDocRepository(myConnection);
		logger.debug("SAP connection time: " + (System.currentTimeMillis() - stime) + " ms.");
	}

	/**
	 * JCoException and IOException are wrapped in SAPException, while other exceptions pass
	 * through unchanged; the finally block ends a non-transactional context on success and on
	 * failure alike.
	 */
	public Document execute(Document inputDocument) throws SAPException, Exception {
		// Only BAPI results are appended to this root, so a request with only IDocs returns an
		// empty X4SAP element.
		Document returnRoot = DocumentHelper.parseText("<X4SAP/>");
		try {
			List<Node> list = inputDocument.selectNodes("/X4SAP/bapicall");
			for (Iterator<Node> iterator = list.iterator(); iterator.hasNext();) {
				Node element = iterator.next();
				executeBAPICall(element, returnRoot);
			}

			list = inputDocument.selectNodes("/X4SAP/X4IDoc");
			for (Iterator<Node> iterator = list.iterator(); iterator.hasNext();) {
				// The path matches X4IDoc elements by name, so the cast to Element holds.
				Element element = (Element) iterator.next();
				executeIDoc(element, returnRoot);
			}
		} catch (JCoException e) {
			LogHelper.generalError(e);
			throw new SAPException(e);
		} catch (IOException e) {
			LogHelper.generalError(e);
			throw new SAPException(e);
		} finally {
			if (!useTransaction) {
				JCoContext.end(myConnection);
			}
		}

		return returnRoot;
	}

	private void executeBAPICall(Node bapiElement, Document returnRoot) throws IOException, Exception {

		long bcstime = System.currentTimeMillis();
		String bapiName;
		try {
			// Without a name attribute selectSingleNode returns null and getValue throws, which is
			// rethrown as "Bapi name not set!".
			bapiName = ((Attribute) bapiElement.selectSingleNode("@name")).getValue();
		} catch (Exception e) {
			throw new Exception("Bapi name not set!", e);
		}

		String callId = ((Element) bapiElement).attributeValue("id");

		long bstime = System.currentTimeMillis();
		// Only the first child of input and the first child of table are read, so at most one
		// import parameter and one table parameter are set per call.
		Node inputElement = bapiElement.selectSingleNode("input/*");
		Node tableElement = bapiElement.selectSingleNode("table/*");
		logger.debug("Select nodes time: " + (System.currentTimeMillis() - bstime) + " ms.");

		JCoFunction function = null;
		try {
			bstime = System.currentTimeMillis();
			// The name is upper-cased before lookup, so "bapi_user_get_detail" is looked up as
			// "BAPI_USER_GET_DETAIL"; any failure here is rethrown with the BAPI name appended.
			JCoFunctionTemplate ft = myRepository.getFunctionTemplate(bapiName.toUpperCase());
			function = ft.getFunction();
			logger.debug("Get function: " + (System.currentTimeMillis() - bstime) + " ms.");
		} catch (Exception e) {
			throw new Exception(bundle.getString("sapadapter_unable_create_function") + ": " + bapiName, e);
		}

		if (inputElement != null) {
			bstime = System.currentTimeMillis();
			function.getImportParameterList().setValue(inputElement.getName(), inputElement.getText());
			logger.debug("Fill function with input: " + (System.currentTimeMillis() - bstime) + " ms.");
		}
		if (tableElement != null) {
			bstime = System.currentTimeMillis();
			function.getTableParameterList().setValue(tableElement.getName(), tableElement.getText());
			logger.debug("Fill function with input: " + (System.currentTimeMillis() - bstime) + " ms.");
		}

		long stime = System.currentTimeMillis();
		function.execute(myConnection);
		logger.debug("SAP execution time: " + (System.currentTimeMillis() - stime) + " ms.");

		bstime = System.currentTimeMillis();
		// For name "X" and id "7" the result is <bapicall name="X"
		// id="7"><output>…</output><table>…</table></bapicall>; without an id the attribute is
		// left out.
		String sdoc = "<bapicall name=\"" + bapiName + "\"";
		if (callId != null) {
			sdoc += " id=\"" + callId + "\"";
		}
		sdoc += ">";

		// A function without export or table parameters yields an empty output or table element,
		// so both elements are always present.
		if (function.getExportParameterList() != null) {
			sdoc += "<output>" + function.getExportParameterList().toXML() + "</output>";
		} else {
			sdoc += "<output/>";
		}
		if (function.getTableParameterList() != null) {
			sdoc += "<table>" + function.getTableParameterList().toXML() + "</table>";
		} else {
			sdoc += "<table/>";
		}

		sdoc += "</bapicall>";

		// The assembled string goes through XML10Support before dom4j parses it.
		sdoc = XML10Support.filterToValidXmlString(sdoc);
		Document bapicall = DocumentHelper.parseText(sdoc);
		returnRoot.getRootElement().add(bapicall.getRootElement());
		logger.debug("Create result time: " + (System.currentTimeMillis() - bstime) + " ms.");
		logger.debug("BAPIexection  time: " + (System.currentTimeMillis() - bcstime) + " ms.");
	}

	private void executeIDoc(Element idocElement, Document returnRoot) throws JCoException,
			IDocMetaDataUnavailableException, IDocIllegalTypeException, IDocConversionException, IDocSyntaxException,
			IDocFieldNotFoundException {
		// A missing type attribute only logs an error, and the IDoc is skipped without an
		// exception, so the remaining IDocs are still processed.
		String idocName = idocElement.attributeValue("type");
		if (idocName == null) {
			logger.error(MessageFormat.format(bundle.getString("sapadapter_unable_create_idoc"), "NULL"));
			return;
		}

		IDocDocument idoc = JCoIDoc.getIDocFactory().createIDocDocument(myIdocRep, idocName);
		IDocSegment segment = idoc.getRootSegment();
		logger.debug("execute IDoc with " + idocElement.getPath());

		// Each child of X4Structure becomes a child segment of the root segment, named after the
		// element, and is then filled recursively.
		List<Node> list = idocElement.selectNodes("X4Structure/*");
		for (Iterator<Node> iterator = list.iterator(); iterator.hasNext();) {
			Node element = iterator.next();
			parseIDocElement(segment.addChild(element.getName()), element);
		}

		// Every child of X4MsgType sets the message type, so with several children the last one
		// wins.
		list = idocElement.selectNodes("X4Mandatory/X4MsgType/*");
		for (Iterator<Node> iterator = list.iterator(); iterator.hasNext();) {
			Node element = iterator.next();
			idoc.setMessageType(element.getText());
		}

		// Absent or blank control fields leave the IDoc's own values untouched; non-blank text is
		// set as written, without trimming.
		Node n = idocElement.selectSingleNode("X4Mandatory/X4RecipientPartnerType");
		if (n != null && n.getText() != null && n.getText().trim().length() != 0) {
			idoc.setRecipientPartnerType(n.getText());
		}

		n = idocElement.selectSingleNode("X4Mandatory/X4RecipientPartnerNumber");
		if (n != null && n.getText() != null && n.getText().trim().length() != 0) {
			idoc.setRecipientPartnerNumber(n.getText());
		}

		n = idocElement.selectSingleNode("X4Mandatory/X4SenderPort");
		if (n != null && n.getText() != null && n.getText().trim().length() != 0) {
			idoc.setSenderPort(n.getText());
		}

		n = idocElement.selectSingleNode("X4Mandatory/X4SenderPartnerType");
		if (n != null && n.getText() != null && n.getText().trim().length() != 0) {
			idoc.setSenderPartnerType(n.getText());
		}

		n = idocElement.selectSingleNode("X4Mandatory/X4SenderPartnerNumber");
		if (n != null && n.getText() != null && n.getText().trim().length() != 0) {
			idoc.setSenderPartnerNumber(n.getText());
		}

		logger.debug(idoc);

		// A syntax error is logged and the IDoc is not sent; no exception reaches execute.
		try {
			idoc.checkSyntax();
		} catch (IDocException ex) {
			logger.error(MessageFormat.format(bundle.getString("sapadapter_idoc_format_error"), idocName, ex
					.getMessage()), ex);
			return;
		}
		// The TID is confirmed only after send returns; if send throws, the exception propagates
		// before confirmTID runs.
		String tid = myConnection.createTID();
		JCoIDoc.send(idoc, '0', myConnection, tid);
		myConnection.confirmTID(tid);
	}

	/**
	 * A child with only whitespace as its own text, typically one that holds nested elements,
	 * becomes a new segment and is recursed into. A child with text becomes a field of the current
	 * segment, so in <E1X><F>100</F></E1X> the field F is set to "100". Children without any
	 * content are skipped, and the children of an element that has text are ignored.
	 */
	private void parseIDocElement(IDocSegment segment, Node elementRoot) throws IDocFieldNotFoundException,
			IDocConversionException, IDocSyntaxException, IDocIllegalTypeException, IDocMetaDataUnavailableException {
		List<Node> childs = elementRoot.selectNodes("*");
		for (Iterator<Node> iterator = childs.iterator(); iterator.hasNext();) {
			Node element = iterator.next();
			if (element.hasContent()) {
				if (element.getText() == null || element.getText().trim().length() == 0) {
					parseIDocElement(segment.addChild(element.getName()), element);
				} else {
					segment.setValue(element.getName(), element.getText());
				}
			}
		}
	}
}
