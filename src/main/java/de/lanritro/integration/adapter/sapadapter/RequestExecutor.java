package de.lanritro.integration.adapter.sapadapter;

import com.sap.mw.idoc.IDoc;
import com.sap.mw.idoc.jco.JCoIDoc;
import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.JCO;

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

/**
 * Executor des SAP Adapters: startet den BAPI-Call
 */
public class RequestExecutor {
	private final static Logger logger = Logger.getLogger(RequestExecutor.class);

	/** Die Lokalisierten Resourcen */
	private static final ResourceBundle bundle = 
		ResourceBundle.getInstance("de/lanritro/integration/general_bundle");

	/** Name des pools */
	private String poolName = "";
	
	/** Pool verwenden? */
	private boolean usePool=false;
	
	/** Transaktionssafe? */
	private boolean useTransaction = false;
	
	/** Transaction ID */
	private String transactionID = "";

	SAPConnectionHolder connectionHolder = null;
	EngineContext context = null;
	String connectionName = "";
	
	
	/** Verbindungsparameter */
	private Properties myProperties;
	
	/** Die Verbindung zu SAP */
	private JCO.Client myConnection;
	
	/** Das SAP Reposiory */
	private JCO.Repository myRepository;
	
	/** Das SAP Repository für IDoc's */
	private IDoc.Repository myIdocRep;
		
	/**
	 * Direkt Konstruktor
	 * 
	 * @param properties
	 */
	public RequestExecutor(Properties properties) {
		this.myProperties = properties;
		//Pool verwenden
		try {
			// A missing key makes getProperty return null and trim throw, and the catch turns that
			// into false. So an absent value, or any value other than "true", disables the pool.
			if (properties.getProperty("x4.connectionPoolEnabled").trim().equalsIgnoreCase("TRUE")) {
				usePool = true;
			} else {
				usePool = false;
			}
		} catch (Exception ex) {
			usePool = false;
		}
		logger.debug("Request executor - running with connection pool: " + usePool);
		//Transaktionssafe?
		try {
			// Same rule as the pool flag. The transaction ID is read only when transactions are
			// enabled.
			if (properties.getProperty("x4.transactionEnabled").trim().equalsIgnoreCase("TRUE")) {
				useTransaction = true;
				transactionID = properties.getProperty("x4.transactionID");
			} else {
				useTransaction = false;				
			}
		} catch (Exception ex) {
			useTransaction = false;
		}
		logger.debug("Request executor - running in transaction: " + useTransaction);		
		

		if (usePool) {
			poolName = properties.getProperty("x4.connectionPoolUID");
			// Falls back to 10 connections when the maximum is missing or not a number.
			int poolSize = 10;
			try {
				poolSize = Integer.parseInt(properties.getProperty("x4.connectionPoolMax")); 
			} catch (Exception un) {
				poolSize = 10;
			}

			JCO.Pool pool = ConnectionPoolManager.getPool(poolName, properties, poolSize);
			if (pool == null) {
				logger.warn("connection pool is null !");	
			} else {
				//Eigenschaften übersetzen
				try {
					// Each timeout is applied only when its value is non-blank. An exception here
					// skips any setting not yet applied.
					if (properties.getProperty("x4.connectionPoolTimeout").trim().length()>0) {
						//Zeit bis ein Pool-Eintrag ablaeuft
						pool.setConnectionTimeout(Integer.parseInt(properties.getProperty("x4.connectionPoolTimeout")));
					}
					if (properties.getProperty("x4.connectionPoolTimeoutCheck").trim().length()>0) {
						//In welchen Zeitabstaenden gecheckt werden soll
						pool.setTimeoutCheckPeriod(Integer.parseInt(properties.getProperty("x4.connectionPoolTimeoutCheck")));
					}					
				} catch (Exception ex) {
					
				}

			}			
			long stime = System.currentTimeMillis();
			
			// In a transaction, one client is shared by every executor in the same engine context
			// under the key "SAPClient_" plus the transaction ID. The first executor fetches it
			// and stores it in a holder, and later executors reuse it.
			if (useTransaction) {
				context = ProcessContext.getEngineContext();
				connectionName = "SAPClient_"+transactionID;
				logger.debug("using transactionID: "+transactionID);

				connectionHolder = (SAPConnectionHolder) context.getObject(connectionName);					
				if (connectionHolder != null) {
					myConnection = connectionHolder.getMyConnection();					
					logger.debug("using pooled connection: "+connectionName);					
				} else {
					myConnection = ConnectionPoolManager.getClient(poolName, properties, poolSize);
					connectionHolder = new SAPConnectionHolder(myConnection,usePool);
					context.setObject(connectionName, connectionHolder);
					
					logger.debug("created pooled connection: "+connectionName);
				}				
			} else {
				myConnection = ConnectionPoolManager.getClient(poolName, properties, poolSize);				
			}
			
			// In pool mode the repositories are looked up by pool name rather than built on the
			// client above.
			myRepository = ConnectionPoolManager.getRepository(poolName, properties, poolSize);
			myIdocRep = ConnectionPoolManager.getIDocRepository(poolName, properties, poolSize);
			logger.debug("SAP pool connection time: "+(System.currentTimeMillis()-stime)+ " ms.");				
		} else {
			long stime = System.currentTimeMillis();

			if (useTransaction) {
				context = ProcessContext.getEngineContext();
				connectionName = "SAPClient_"+transactionID;
				logger.debug("using transactionID: "+transactionID);				
				//Sind wir schon verbunden?
				connectionHolder = (SAPConnectionHolder) context.getObject(connectionName);					
				if (connectionHolder != null) {
					myConnection = connectionHolder.getMyConnection();					
					logger.debug("using connection: "+connectionName);
				} else {
					//Wir brauchen ne Verbindung, also los
					myConnection = JCO.createClient(this.myProperties);
					// The client is connected before it is stored, so later executors in the
					// transaction receive it ready for use.
					myConnection.connect();
					connectionHolder = new SAPConnectionHolder(myConnection,this.usePool);
					if (useTransaction) {
						context.setObject(connectionName, connectionHolder);
					}
					logger.debug("created connection: "+connectionName);					
				}				
			} else {
				myConnection = JCO.createClient(this.myProperties);
				myConnection.connect();				
			}
			
			// Without a pool, both repositories read metadata through the same client that
			// executes the calls.
			myRepository = new JCO.Repository("X4SAP", myConnection);
			myIdocRep = JCoIDoc.createRepository("X4SAP", this.myConnection);
			logger.debug("SAP no pool connection time: "+(System.currentTimeMillis()-stime)+ " ms.");			
		}
	}

	/**
	 * Verarbeitet das übergebene Dokument
	 * @param inputDocument Das zu verarbeitende Dokument
	 * @return Das Dokument mit dem L&ouml;sungen der BAPI-Calls
	 * @throws SAPException Bei Fehlern w&auml;hrend der Verarbeitung
	 */
	public Document execute(Document inputDocument) throws SAPException, Exception {
		// Results collect under one X4SAP root, one bapicall element per call in input order.
		Document returnRoot = DocumentHelper.parseText("<X4SAP/>");
		// Every failure, from SAP or elsewhere, is logged and rethrown wrapped in SAPException.
		try {			
			// All bapicall elements run before any X4IDoc element, whatever their order in the
			// input. The first failure stops the remaining calls, and no partial result is
			// returned.
			List list = inputDocument.selectNodes("/X4SAP/bapicall");		
			Iterator iterator = list.iterator();
			//BAPICalls
			while (iterator.hasNext()) {
				Node element = (Node) iterator.next();
				executeBAPICall(element, returnRoot);
			}
			//Idocs
			list = inputDocument.selectNodes("/X4SAP/X4IDoc");
			iterator = list.iterator();
			while (iterator.hasNext()) {
				Element element = (Element) iterator.next();
				executeIDoc(element, returnRoot);
			}
		
		} catch (JCO.Exception ex) {
			LogHelper.generalError(ex);
			
			throw new SAPException(ex);
		} catch (IDoc.Exception idex) {
			LogHelper.generalError(idex);
			
			throw new SAPException(idex);
		} catch (IOException ioex) {
			LogHelper.generalError(ioex);
			
			throw new SAPException(ioex);
		} catch (Exception ex) {
			LogHelper.generalError(ex);

			throw new SAPException(ex);
		} finally {
			// The connection is given up here only outside a transaction. It is disconnected when
			// it was created directly, or handed back with releaseClient when it came from the
			// pool. In a transaction it stays open for the next executor with the same transaction
			// ID.
			long stime = System.currentTimeMillis();
			if (myConnection != null) {
				if (!useTransaction) {
					if (!usePool)	{
						//Keine Transaktion verwenden
						//Verbindung explizit beenden
						//Ohne Pool
						this.myConnection.disconnect();
					} else {
						//Ohne transaktion, mit poolverwendung
						//Wir melden uns direkt ab
						JCO.releaseClient(this.myConnection);
					}
				} else {
					//Wir sind in einer transakton mit übergreifender Verbindung					
				}				
			}
			logger.debug("SAP connection release time: "+(System.currentTimeMillis()-stime)+ " ms.");				
		}
		return returnRoot;
	}

	/**
	 * Erzeugt ein IDoc aus dem X4IDoc-Element und verschickt es an SAP
	 * 
	 * @param idocElement
	 * @param returnRoot
	 * @throws Exception
	 */
	private void executeIDoc(Element idocElement, Document returnRoot ) throws Exception {
		
		//IDoc Typ rausfummeln
		String idocName = idocElement.attributeValue("type");
		// A missing type attribute is fatal.
		if (idocName == null) {
			logger.error(MessageFormat.format(bundle.getString("sapadapter_unable_create_idoc"), "NULL"));
			throw new Exception("No IDoc");			
		}
		
		//IDoc vorbereiden
		IDoc.Document idoc = JCoIDoc.createDocument(myIdocRep,idocName);
		IDoc.Segment segment = idoc.getRootSegment();

		logger.debug("execute IDoc with "+idocElement.getPath());
		
		//IDoc-Header mit Daten fuellen
		List list = idocElement.selectNodes("X4Structure/*/IDOC/*");		
		Iterator iterator = list.iterator();
		//Eigentliche Daten fuellen
		while (iterator.hasNext()) {
			Node element = (Node) iterator.next();
			parseIDocElement(segment.addChild(element.getName()),element);
		}
		//Die Mandatory-Felder fuellen
		list = idocElement.selectNodes("X4Mandatory/X4MsgType/*");		
		iterator = list.iterator();
		//Nachrichtentyp
		while (iterator.hasNext()) {
			// With several X4MsgType children, each call overwrites the previous one, so the last
			// one wins.
			Node element = (Node) iterator.next();
			idoc.setMessageType(element.getText());
		}
		
		//Weitere IDOC Steuerungsdaten Partnertyp Empfänger
		Node n = idocElement.selectSingleNode("X4Mandatory/X4RecipientPartnerType");
		// Missing or blank control elements leave the IDoc's own value untouched; the same holds
		// for the fields below.
		if (n!=null && n.getText()!=null && n.getText().trim().length()!=0)
				{
				idoc.setRecipientPartnerType(n.getText());
				}
		
		//Weitere IDOC Steuerungsdaten Partnernummer Empfänger
		n = idocElement.selectSingleNode("X4Mandatory/X4RecipientPartnerNumber");
		if (n!=null && n.getText()!=null && n.getText().trim().length()!=0)
				{
				idoc.setRecipientPartnerNumber(n.getText());
				}
		
		//Weitere IDOC Steuerungsdaten Absender Port
		n = idocElement.selectSingleNode("X4Mandatory/X4SenderPort");
		if (n!=null && n.getText()!=null && n.getText().trim().length()!=0)
				{
				idoc.setSenderPort(n.getText());
				}

		//Weitere IDOC Steuerungsdaten Partnertyp Absender
		n = idocElement.selectSingleNode("X4Mandatory/X4SenderPartnerType");
		if (n!=null && n.getText()!=null && n.getText().trim().length()!=0)
				{
				idoc.setSenderPartnerType(n.getText());
				}

		//Weitere IDOC Steuerungsdaten Partnernummer Absender
		n = idocElement.selectSingleNode("X4Mandatory/X4SenderPartnerNumber");
		if (n!=null && n.getText()!=null && n.getText().trim().length()!=0)
				{
				idoc.setSenderPartnerNumber(n.getText());
				}
		
		logger.debug(idoc.toXML());

		//Syntax checken
		n = idocElement.selectSingleNode("X4Mandatory/X4IDocSyntaxStrict");
		// The syntax check runs only when the flag text parses as true, ignoring case. A missing
		// flag or any other value sends without a check.
		if (n!=null && Boolean.parseBoolean(n.getText())) {
			try {
				idoc.checkSyntax();
			} catch (IDoc.Exception ex) {
				logger.error(MessageFormat.format(bundle.getString("sapadapter_idoc_format_error"), idocName,ex.getMessage()),ex);
				throw new Exception("Syntax error IDoc: "+idocName,ex);
			}		
		}

		//IDoc verschicken
		String tid = myConnection.createTID();
		myConnection.send(idoc, tid);
		//TID bestaetigen
		myConnection.confirmTID(tid);
	}


	/**
	 * An element with non-blank own text becomes a field of that name. An element with content but
	 * blank own text becomes a child segment and is filled recursively. Empty elements are
	 * skipped, so a field is never set to an empty value.
	 */
	private void parseIDocElement(IDoc.Segment segment, Node elementRoot) {
		List childs = elementRoot.selectNodes("*");		
		Iterator iterator = childs.iterator();
		while (iterator.hasNext()) {
			Node element = (Node)iterator.next();
			if (element.hasContent()) {
				if (element.getText()==null || element.getText().trim().length()==0) {
					//Kein Text: Untersegment, rekursiv weiter
					parseIDocElement(segment.addChild(element.getName()),element);					
				} else {
					// we have a field !
					segment.setField(element.getName(), element.getText());
				}
			}
		}
	}
	
	/**
	 * Setzt den KM-Bapi Call ab
	 * @param bapiElement
	 * @param returnRoot
	 * @throws IOException
	 * @throws Exception
	 */
	private void executeBAPICall(Node bapiElement,
									  Document returnRoot) throws IOException, Exception {
		
		long bcstime = System.currentTimeMillis();

		//BAPI-Name aus bapicall-Node entnehmen
		String bapiName;
		try {
			// A missing name attribute yields null, and the exception from getValue is reported as
			// "Bapi name not set!".
			bapiName = ((Attribute)bapiElement.selectSingleNode("@name")).getValue();
		} catch (Exception ex) {
			//Bapi-Name nicht gesetzt
			throw new Exception("Bapi name not set!", ex);
		}
		//id der BAPI Anfrage besorgen wenn vorhanden
		String callId;
		// This attribute is optional. When present it is echoed on the result element, so results
		// can be matched to requests.
		callId = ((Element)bapiElement).attributeValue("id");		
		
		// Only the first child element under input and under table is used, and further siblings
		// are ignored.
		long bstime = System.currentTimeMillis();

		//Eingabeparameter als Dokument
		Node inputElement = bapiElement.selectSingleNode("input/*");		
		//Dokument Child Knoten zu Tabellenparametern
		Node tableElement = bapiElement.selectSingleNode("table/*");

		logger.debug("Select nodes time: "+(System.currentTimeMillis()-bstime)+ " ms.");		
		
		JCO.Function function = null;
		// The name is upper-cased only for the lookup; the result keeps the spelling given in the
		// request.
		try {
			bstime = System.currentTimeMillis();
			//Funktionsvorlage holen
			IFunctionTemplate ft = myRepository.getFunctionTemplate(bapiName.toUpperCase());
			//BAPI-Funktion anlegen
			function = ft.getFunction();
			logger.debug("Get function: "+(System.currentTimeMillis()-bstime)+ " ms.");			
			
		} catch (Exception ex) {
			throw new Exception(bundle.getString("sapadapter_unable_create_function")+": "+bapiName, ex);
		}

		//Eingabe-Parameter super-schnell in xml 
		if (inputElement != null) {
			bstime = System.currentTimeMillis();
			//XML-String des Inputelements
			function.getImportParameterList().fromXML(inputElement.asXML());
			logger.debug("Fill function with input: "+(System.currentTimeMillis()-bstime)+ " ms.");				
		}

		//Tabellenparameter
		if (tableElement != null) {
			bstime = System.currentTimeMillis();
			//XML-String des Tabellenparametersets
			function.getTableParameterList().fromXML(tableElement.asXML());
			logger.debug("Fill function with input: "+(System.currentTimeMillis()-bstime)+ " ms.");				
		}
				
		long stime = System.currentTimeMillis();

		//BAPI absetzen		
		myConnection.execute(function);
		logger.debug("SAP execution time: "+(System.currentTimeMillis()-stime)+ " ms.");				

		bstime = System.currentTimeMillis();

		//Resultatselement
		String sdoc;
		// The result is built as a string, with name and id escaped because they come from the
		// request. A missing export or table list gives an empty output or table element. The
		// whole string is then filtered to valid XML 1.0 characters before parsing.
		sdoc = "<bapicall name=\""+escapeAttribute(bapiName)+"\"";
		if (callId!=null)
		{
			sdoc = sdoc + " id=\""+escapeAttribute(callId)+"\"";			
		}
		sdoc = sdoc +">";
		
		//Ausgabeparameter schön in xml gewandelt
		if (function.getExportParameterList() != null) {
			sdoc = sdoc +"<output>"+ function.getExportParameterList().toXML() + "</output>";			
		} else {
			sdoc = sdoc + "<output/>";
		}
		//Tabellenparameter schön in xml gewandelt
		if (function.getTableParameterList() != null) {
			sdoc = sdoc +"<table>"+ function.getTableParameterList().toXML() + "</table>";
		} else {
			sdoc = sdoc + "<table/>";
		}
		sdoc = sdoc + "</bapicall>";
		
		// In XML 1.0 ungültige Zeichen entfernen
		sdoc = XML10Support.filterToValidXmlString(sdoc);
		
		//Ergebnis-String in Document parsen
		Document bapicall = DocumentHelper.parseText(sdoc);

		//Ergebnis dranhaengen 
		returnRoot.getRootElement().add(bapicall.getRootElement());

		logger.debug("Create result time: "+(System.currentTimeMillis()-bstime)+ " ms.");				
		logger.debug("BAPIexection  time: "+(System.currentTimeMillis()-bcstime)+ " ms.");				
	}

	/**
	 * Maskiert einen Wert für die Verwendung in einem XML-Attribut
	 */
	private static String escapeAttribute(String value) {
		// "&" is replaced first so the entities added afterwards are not escaped twice; for
		// example a"b&c becomes a&quot;b&amp;c. ">" and "'" stay as they are, which is valid
		// inside a double-quoted attribute.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
}
