/*
 * Sends and receives IBM MQ messages and runs queue-level actions, one request per execute call.
 * execute takes the input document out of the parameters and merges in configuration for the
 * "alias". It then calls connect, which splits prefixed parameters into per-component maps, builds
 * the MQ environment, reuses or creates a queue manager cached in XrouteProcessContext under the
 * manager name plus pid, and opens the queue. The action picks send, receive (raw or wrapped in
 * XML), createQueue, destroyQueue, commit or rollback, and the finally block closes the queue.
 * status is 1 on success, 0 when no message was available and -1 on failure.
 */
package de.lanritro.integration.adapter;

import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import de.lanritro.integration.adapter.mqseries.Facade;
import de.lanritro.integration.adapter.mqseries.componentbuilders.GetMessageOptionsBuilder;
import de.lanritro.integration.adapter.mqseries.componentbuilders.MQEnviromentBuilder;
import de.lanritro.integration.adapter.mqseries.componentbuilders.MessageBuilder;
import de.lanritro.integration.adapter.mqseries.componentbuilders.PutMessageOptionsBuilder;
import de.lanritro.integration.adapter.mqseries.componentbuilders.QueueBuilder;
import de.lanritro.integration.adapter.mqseries.componentbuilders.QueueManagerBuilder;
import de.lanritro.integration.adapter.mqseries.componentbuilders.QueueManagerHolder;
import de.lanritro.integration.adapter.mqseries.utils.QueueConfigContainer;
import de.lanritro.integration.adapter.util.common.AdapterException;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.util.CCSIDConversionTable;
import de.lanritro.integration.util.reflection.ReflectionException;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentFactory;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class XrouteMQ implements XrouteInterface,Serializable{


	private static final long serialVersionUID = 3812972146570161814L;
	
	private static final Logger logger = Logger.getLogger(XrouteMQ.class);

	private static final ResourceBundle bundle = ResourceBundle.getInstance("de/lanritro/integration/general_bundle");
	
	/**
	 * Prefixes that sortParameters uses to route a flat key into one component's map with the
	 * prefix removed; for example, "MQQueue.openOptions" is stored in queParams as "openOptions".
	 */
	private static final String QMGRPREFIX = "MQQueueManager.",
								QUEPREFIX = "MQQueue.",
								ENVPREFIX = "MQEnviroment.",
								MSGPREFIX = "MQMessage.",
								PUTOPTPREFIX = "MQPutMessageOptions.",
								GETOPTPREFIX = "MQGetMessageOptions.",
								DESTROYQUEUEACTION = "destroyQueue";

	/**
	 * Set by connect from the process-context cache, so several execute calls with the same
	 * manager name and pid share it.
	 */
	private MQQueueManager manager;
						
	/**
	 * Opened by connect on each execute call and closed by disconnect in execute's finally block.
	 */
	private MQQueue queue;
	
	/**
	 * Read from "RemoteQueueManager.name" in initParams and passed to QueueBuilder; it is null
	 * when that key is missing.
	 */
	private String remoteManager = "";
	
	/**
	 * These maps are instance fields that are never cleared, so entries from earlier execute calls
	 * on the same instance stay in effect unless a later call supplies the same key.
	 */
	private Map 	envParams = new Hashtable(), 
					qmgrParams = new Hashtable(),
					queParams = new Hashtable(),
					msgParams = new Hashtable(),
					putOptParams = new Hashtable(),
					getOptParams = new Hashtable();

	private int status = 0;
		
	/**
	 * Set from the "pid" parameter at the start of execute; it becomes part of the manager cache
	 * key and of the log lines.
	 */
	private String pid = null;
	
	/**
	 * Remembers the cache key so execute can drop the cached manager after a broken or quiescing
	 * connection.
	 */
	private String managerName;
	
	public XrouteMQ(){
	}
	
	
	private void connect(Map ht) throws AdapterException{
		try{
			// destroying a queue means closing it with delete/purge
			if(getAction(ht).trim().equalsIgnoreCase(DESTROYQUEUEACTION)) {
				// The prefixed key goes into the caller's table so that sortParameters moves it
				// into queParams as "closeOptions.MQC.MQCO_DELETE_PURGE".
				ht.put("MQQueue.closeOptions.MQC.MQCO_DELETE_PURGE" , "true");
			} else {
				// queParams outlives a single call, so this removes a flag left by an earlier
				// destroyQueue; otherwise other actions would also close the queue with
				// delete/purge.
				queParams.remove("closeOptions.MQC.MQCO_DELETE_PURGE");
			}
			// Sorting must come first, because every builder below reads one of the maps it fills.
			sortParameters(ht);
			MQEnviromentBuilder envBuilder = new MQEnviromentBuilder();
			envBuilder.setProperties(envParams);
			envBuilder.buildEnviroment();
			
			QueueManagerBuilder mgrBuilder = new QueueManagerBuilder();
			mgrBuilder.setProperties(qmgrParams);
			// The environment is built before the manager because getManagerFromContext passes
			// envParams to the manager builder.
			this.manager = getManagerFromContext(mgrBuilder);
			
			QueueBuilder queBuilder = new QueueBuilder();
			queBuilder.setProperties(queParams);
			queue = queBuilder.buildQueue(manager, remoteManager);
			
		}catch(MQException mqex){
			LogHelper.generalError(mqex);
			throw new AdapterException(mqex);
		}catch(ReflectionException rex){
			LogHelper.generalError(rex);
			throw new AdapterException(rex);
		}
	}

	/**
	 * Caches one manager holder per manager name and pid in the current thread's engine context.
	 * For example, "QM1" with pid "42" becomes key "QM1_42", and a missing name with a null pid
	 * becomes "defaultName_null". A new manager is built and stored only on a cache miss. An
	 * engine context must already be set on the thread, because XrouteProcessContext reads the
	 * last entry of the thread's list.
	 */
	private MQQueueManager getManagerFromContext(QueueManagerBuilder mgrBuilder) throws MQException
	{
		String queueManagerName = mgrBuilder.getQueueManagerName();
		if(queueManagerName==null) queueManagerName = "defaultName";
		
		managerName = queueManagerName +"_"+ pid;
		logger.debug("Getting manager "+managerName+" from Context.");
		QueueManagerHolder managerHolder = (QueueManagerHolder)XrouteProcessContext.get(managerName);
		if(managerHolder ==null){
			logger.debug("No souch manager in Context. Creating new one.");
			managerHolder =new QueueManagerHolder(mgrBuilder.buildQueueManager(envParams));
			XrouteProcessContext.set(managerName, managerHolder); 
		}
		logger.debug("Returning manager.");
		return managerHolder.getManager();
	}
	
	
	/**
	 * Keys must be Strings, because of the cast. Keys without a known prefix, such as "action" or
	 * "pid", are skipped. A later key overwrites an earlier value stored under the same stripped
	 * name.
	 */
	private void sortParameters(Map ht){
		String paramKey;
		Iterator it = ht.keySet().iterator();
		while(it.hasNext()){
			paramKey = (String)it.next();
			if(paramKey.startsWith(ENVPREFIX)){
				envParams.put(paramKey.substring(ENVPREFIX.length()), ht.get(paramKey));
			}else
			if(paramKey.startsWith(QMGRPREFIX)) {
				qmgrParams.put(paramKey.substring(QMGRPREFIX.length()), ht.get(paramKey));
			}else
			if(paramKey.startsWith(QUEPREFIX)) {
				queParams.put(paramKey.substring(QUEPREFIX.length()), ht.get(paramKey));
			}else
			if(paramKey.startsWith(MSGPREFIX)) {
				msgParams.put(paramKey.substring(MSGPREFIX.length()), ht.get(paramKey));
			}else
			if(paramKey.startsWith(PUTOPTPREFIX)) {
				putOptParams.put(paramKey.substring(PUTOPTPREFIX.length()), ht.get(paramKey));
			}else
			if(paramKey.startsWith(GETOPTPREFIX)) {
				getOptParams.put(paramKey.substring(GETOPTPREFIX.length()), ht.get(paramKey));
			}
		}
	}
	
	/**
	 * Requires a non-null input document. The character set is chosen as follows: a non-blank
	 * configured "characterSet" wins over the CCSID converted from the document's encoding, and if
	 * neither exists the MessageBuilder keeps its own setting.
	 */
	private X4Document send(X4Document doc)throws AdapterException{
		try{
			MessageBuilder msgBuilder = new MessageBuilder();
			msgBuilder.setProperties(msgParams);
			
			String characterSet = null;
			if(doc.getEncoding()!=null)
				characterSet = CCSIDConversionTable.StringToCCSID(doc.getEncoding());
										  
			if(msgParams.containsKey("characterSet") && (((String)msgParams.get("characterSet")).trim().length()>0))
				characterSet = (String)(String)msgParams.get("characterSet");
										  
			if(characterSet!=null)
				msgBuilder.setProperty("characterSet" , characterSet);
			
			msgBuilder.setContent(doc.getAsByteArray());
			
			MQMessage msg = msgBuilder.buildMessage();
			
			
			PutMessageOptionsBuilder pmoBuilder = new PutMessageOptionsBuilder(); 
			pmoBuilder.setProperties(putOptParams);
			
			Facade.sendMessage(manager, queue, msg, pmoBuilder.buildPutMessageOptions());

		
			// The reply carries only a header that describes the message just put, including the
			// ids it ended up with.
			Document result = DocumentFactory.getInstance().createDocument();
			Element rootEl = result.addElement("document");
			createXMLHeader(msg, rootEl);
		
			return X4DocumentFactory.createX4Document(result, "UTF-8", "text/xml");
		}catch(ReflectionException rex){
			throw new AdapterException(rex);
		}catch(IOException iox){	
			throw new AdapterException(iox);
		}catch(MQException mqex){
			throw new AdapterException(mqex);
		}
	}

	/**
	 * Returns the raw message body decoded with the message's character set, or with the
	 * configured one if that is set.
	 */
	private X4Document receive(int maxMessageSize)throws AdapterException {
		try {
			MessageBuilder msgBuilder = new MessageBuilder();
			msgBuilder.setProperties(msgParams);



			GetMessageOptionsBuilder gmoBuilder = new GetMessageOptionsBuilder(); 
			gmoBuilder.setProperties(getOptParams);

			MQMessage msg;

			// A positive limit is passed to the Facade; zero or less uses the overload without a
			// size limit.
			if(maxMessageSize>0) {
				msg = Facade.getMessageMsg(manager, 
												queue, 
											  	msgBuilder.buildMessage(), 
											  	gmoBuilder.buildGetMessageOptions(),
											  	maxMessageSize);
			} else {

				msg =  Facade.getMessageMsg(manager, 
												queue, 
												msgBuilder.buildMessage(), 
												gmoBuilder.buildGetMessageOptions());
			}
			
			int characterSet = msg.characterSet;
			
			byte[] msgBody = new byte[msg.getDataLength()];
			msg.readFully(msgBody);
			
			// A non-blank configured "characterSet" must be a numeric CCSID and overrides the one
			// the message carries.
			if(msgParams.containsKey("characterSet") && (((String)msgParams.get("characterSet")).trim().length()>0))
				characterSet = Integer.parseInt((String)msgParams.get("characterSet"));
			
			status = 1;
			
			return X4DocumentFactory.createX4Document(msgBody, 
												  	  CCSIDConversionTable.CCSIDToString(characterSet),  
												  	  null);
			
		}catch(ReflectionException rex){
			throw new AdapterException(rex);
		}catch(IOException iox){	
			throw new AdapterException(iox);
		}catch(MQException mqex){
			// An empty queue is not an error: the status becomes 0 and the result is null.
			if (mqex.reasonCode ==  MQException.MQRC_NO_MSG_AVAILABLE){
				status = 0;
				return null;
			} else {
				throw new AdapterException(mqex);
			}
		}
		
	}
	
	
	/**
	 * Wraps the message in a "document" element that holds a "body" element followed by a "header"
	 * element. The body holds either the parsed XML root or the Base64 bytes.
	 */
	private X4Document receiveXML(int maxMessageSize)throws AdapterException{
		 
		try{
			MessageBuilder msgBuilder = new MessageBuilder();
			msgBuilder.setProperties(msgParams);
			
			GetMessageOptionsBuilder gmoBuilder = new GetMessageOptionsBuilder(); 
			gmoBuilder.setProperties(getOptParams);
			
			MQMessage msg;
			if(maxMessageSize>0){
				msg = Facade.getMessageMsg(manager, 
											   		queue, 
											   		msgBuilder.buildMessage(), 
										   		    gmoBuilder.buildGetMessageOptions(),
										   		    maxMessageSize);
			}else{
				msg =Facade.getMessageMsg(manager, 
										  		  queue, 
										  		  msgBuilder.buildMessage(), 
										  		  gmoBuilder.buildGetMessageOptions());
			}
			
			byte[] buff = new byte[msg.getDataLength()];
			logger.debug("Message format: "+msg.format);
			logger.debug("Byte array length: "+msg.getDataLength());
			msg.readFully(buff);
			
			Document doc = DocumentFactory.getInstance().createDocument("UTF-8");
			Element rootEl = doc.addElement("document"); 
			Element bodyEl = rootEl.addElement("body");
			
			createXMLHeader(msg,rootEl);
			
			
			Document docBody = null;
			String stringMessage = null;
			
			int characterSet = msg.characterSet;
			
			if(msgParams.containsKey("characterSet") &&
			   !((String)msgParams.get("characterSet")).trim().equals("")) {
				characterSet = Integer.parseInt((String)msgParams.get("characterSet"));
			}
						
			// The text decoding feeds both the log line and the XML parser; the Base64 path still
			// uses the undecoded bytes.
			stringMessage = new String(buff, CCSIDConversionTable.CCSIDToString(characterSet));
			logger.debug("MQSeries adapter. PID: "+pid+" Message buffer: "+stringMessage);
			
			// non-XML bodies are embedded as Base64 text
			try{
				// When "format" is exactly "MQC.MQFMT_NONE" the body is Base64. If the key is
				// absent, the resulting NullPointerException lands in the catch below, which also
				// falls back to Base64.
				if(msgParams.get("format").equals("MQC.MQFMT_NONE")){
					setToXmlBodyAsBase64(buff, bodyEl, characterSet);					
				}else{
					docBody = parseMessageText(stringMessage);
					// The root is detached first because a dom4j element can belong to only one
					// parent.
					bodyEl.add((Node) docBody.getRootElement().detach());
				}
			}catch(Exception exc){
				// Any parse failure still returns the message, as Base64 with its charset noted,
				// rather than losing it.
				logger.debug("receiveToXML exception while trying to parse the message. Creating a Base64 string");
				setToXmlBodyAsBase64(buff, bodyEl, characterSet);
			}
			
			status = 1;
			return X4DocumentFactory.createX4Document(doc, doc.getXMLEncoding(), "text/xml");

		}catch(ReflectionException reflex){
			logger.error("receiveToXML exception. PID: "+pid, reflex);
			throw new AdapterException(reflex);
		}catch(IOException ioex){
			logger.error("receiveToXML exception. PID: "+pid, ioex);
			throw new AdapterException(ioex);
		}catch(MQException mqex){
			if(mqex.reasonCode==MQException.MQRC_NO_MSG_AVAILABLE){
				// As in receive, no message available means status 0 and a null result.
				status = 0;
				return null;
			}else{
				logger.error("receiveToXML exception. PID: "+pid, mqex);
				throw new AdapterException(mqex);
			}
		}

	}
	
	/**
	 * External general and parameter entities and external DTD loading are turned off, so parsing
	 * reads only the given text.
	 */
	private static Document parseMessageText(String text) throws DocumentException, SAXException {
		SAXReader reader = new SAXReader();
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return reader.read(new StringReader(text));
	}
	
	/**
	 * Base64 output is ASCII, so decoding it as UTF-8 loses nothing; the charset attribute tells a
	 * reader how to decode the bytes after Base64.
	 */
	private void setToXmlBodyAsBase64( byte[] buff, Element bodyEl, int characterSet) throws UnsupportedEncodingException {
		bodyEl.setText(new String(Base64.encodeBase64(buff), "UTF-8"));
		bodyEl.addAttribute("encoding","Base64");
		bodyEl.addAttribute("charset", CCSIDConversionTable.CCSIDToString(characterSet));
		
	}
	
	
	/**
	 * The binary correlation and message ids are Base64-encoded. The queue names are trimmed
	 * because MQ pads these fixed-length fields with blanks. The Charset element follows the same
	 * configured-override rule as the body.
	 */
	private void createXMLHeader(MQMessage msg, Element rootEl) throws UnsupportedEncodingException{
		Element headerEl = rootEl.addElement("header");
		Element messageParamEl = headerEl.addElement("CorrelationID");
		messageParamEl.setText(new String(Base64.encodeBase64(msg.correlationId), "UTF-8"));
		messageParamEl = headerEl.addElement("MessageID");
		messageParamEl.setText(new String(Base64.encodeBase64(msg.messageId), "UTF-8"));
		messageParamEl = headerEl.addElement("MessageSequenceNr");
		messageParamEl.setText(String.valueOf(msg.messageSequenceNumber));
		messageParamEl = headerEl.addElement("MessageFormat");
		messageParamEl.setText(String.valueOf(msg.format.trim()));
		messageParamEl = headerEl.addElement("ReplyToQueue");
		messageParamEl.setText((new String(msg.replyToQueueName)).trim());
		messageParamEl = headerEl.addElement("ReplyToQueueMngr");
		messageParamEl.setText((new String(msg.replyToQueueManagerName)).trim());
		messageParamEl = headerEl.addElement("BackoutCount");
		messageParamEl.setText(Integer.toString(msg.backoutCount));
		
		int characterSet = msg.characterSet;
									  
		if(msgParams.containsKey("characterSet") && (((String)msgParams.get("characterSet")).trim().length()>0))
			characterSet = Integer.parseInt((String)msgParams.get("characterSet"));
									  
		messageParamEl = headerEl.addElement("Charset");
		messageParamEl.setText(CCSIDConversionTable.CCSIDToString(characterSet));				
		
	}
	
	/**
	 * Only the queue is closed; the manager stays cached in the process context for the next call.
	 */
	private void disconnect() throws AdapterException{
		Facade.cleanup(queue);
	}

	private String getAction(Map ht){
		String action = (String)ht.get("action");
		if (action == null)
			throw new NullPointerException("action is null.");
		return action;
	}

	
	public X4Document execute(Hashtable parameters){		
		X4Document output;
		X4Document input;
		
		// pid must be read before the manager cache key is built in connect.
		pid = (String)parameters.get("pid");

		// getInput also removes "input" from parameters, so the table logged and sorted afterwards
		// holds only settings.
		input = getInput(parameters);
		logger.debug("MQSeries adapter. PID: "+pid+" Input document: "+((input!=null)?input.getAsString():"No input"));
		
		// This must run before connect so that the alias configuration reaches sortParameters;
		// putAll lets configured values replace caller values under the same key.
		initParams(parameters);
		logger.debug("MQSeries adapter. PID: "+pid+" After QueueConfig.xml parameters:\n"+parameters+"\n");
		
		// This call sits outside the try, so a missing action leaves execute without changing
		// status and without calling disconnect.
		String action = getAction(parameters);

		try{
			connect(parameters);
			// Actions are compared after trimming and without regard to case. An unknown action
			// throws UnsupportedOperationException, which is not caught here, so it leaves execute
			// after the finally block.
			if(action.trim().equalsIgnoreCase("send")){
				output = send(input);
				status = 1;
				logger.debug("MQSeries adapter.PID: "+pid+" Output document: "+output.getAsString());
			}else if(action.trim().equalsIgnoreCase("receive")){
				output = null;
				
				int maxSize=0;
				
				String maxMessageSize = (String)parameters.get("maxMessageSize");
				
				// A blank or missing "maxMessageSize" leaves the limit at 0, which means no limit
				// is passed.
				if(maxMessageSize!=null && (maxMessageSize.trim().length()>0) ) {
					maxSize = Integer.parseInt(maxMessageSize);
				}
				// For receive, "toXML" must be present; any casing of "true" selects the XML
				// wrapper.
				if(((String)parameters.get("toXML")).toUpperCase().compareTo("TRUE")==0){
					output = receiveXML(maxSize);
				}else{
					output = receive(maxSize);
				}
				logger.debug("MQSeries adapter.PID: "+pid+" Output document: "+(output!=null?output.getAsString():"No output"));
			}else if(action.trim().equalsIgnoreCase("createQueue")){
				output = createQueue();
				status = 1;
			}else if(action.trim().equalsIgnoreCase( DESTROYQUEUEACTION ) ){
				output = null;
				status = 1;
			}else if(action.trim().equalsIgnoreCase("commit")){
				commit();
				output = null;
				status = 1;
			}else if(action.trim().equalsIgnoreCase("rollback")){
				rollback();
				output = null;	
				status = 1;
			}else
				throw new UnsupportedOperationException("action ["+action+"] is not supported.");				
		}catch(AdapterException aex){
			// a broken or quiescing connection makes the cached manager unusable
			if(aex.getCause() instanceof MQException  && 
			  (((MQException) aex.getCause()).reasonCode ==MQException.MQRC_CONNECTION_QUIESCING
					||(((MQException) aex.getCause()).reasonCode ==MQException.MQRC_CONNECTION_BROKEN))){
				logger.info("removing managerName from context");
				// Removing the cache entry and cleaning up the manager makes the next call with
				// this key build a new manager.
				XrouteProcessContext.remove(managerName);
				Facade.cleanup(manager); 
				
			}
			LogHelper.generalError(aex);
			status = -1;
			// Any adapter failure returns the exception text as a plain document with status -1.
			output = X4DocumentFactory.createX4Document(aex.toString(), "UTF-8", null);
		}finally{
			try{
				disconnect();
			}catch(Exception exc){
				LogHelper.generalError(exc);
				// A failed close turns the status into -1 even when the action itself succeeded.
				status = -1;
			}
		}
		return output;
	}
	
	
	private void rollback() throws AdapterException{
		logger.debug("Rollbacking");
		try {
			// Backs out on the cached manager, which execute calls with the same manager name and
			// pid share.
			manager.backout();
		}catch(MQException mqex){
			LogHelper.generalError(mqex);
			throw new AdapterException(mqex);
		}
	}
	
	private void commit() throws AdapterException{
		logger.debug("Commiting");
		
		try {
			manager.commit();
		}catch(MQException mqex){
			LogHelper.generalError(mqex);
			throw new AdapterException(mqex);
		}
	}
	
	/**
	 * The queue was already opened by connect from queParams; this only reports its name as a
	 * "queue" element.
	 */
	private X4Document createQueue() throws AdapterException{
		if(queue.name == null)
			throw new AdapterException("The created queue is null.");
		try{
			return X4DocumentFactory.createX4Document(DocumentHelper.parseText("<queue>"+queue.name+"</queue>"), "UTF-8",null);
		}catch(DocumentException dex){
			throw new AdapterException(dex);
		}
	}

	/**
	 * Accepts a single X4Document or a non-empty List whose first element must be an X4Document.
	 * Any other type, or an empty list, logs a warning and gives null.
	 */
	private X4Document getInput(Map ht){
		Object obj = ht.get("input");
		ht.remove("input");
		if(obj == null)
			return null;
		if(obj instanceof X4Document)
			return (X4Document)obj;
		if( !(obj instanceof List) || (((List)obj).size()<=0)){
			logger.warn(bundle.getString("general_input_not_x4doc"));
			return null;
		}
		return (X4Document)((List)obj).get(0);
	}

	public int getStatus() {
		return this.status;
	}

	public boolean Activate() {
		return true;
	}

	public boolean Passivate() {
		return true;
	}

	public void init() {
	}

	public void initParams(Map params) {
		try {
			String alias = (String)params.get("alias");
			logger.debug("alias "+alias);
			Hashtable queueConfigParams = QueueConfigContainer.getConfiguration(alias);
			logger.debug("queueConfigParams: " +queueConfigParams );
			if (queueConfigParams != null)
				params.putAll( queueConfigParams );
			// Set after the merge, so a value from the alias configuration wins over the caller's
			// value.
			remoteManager = (String) params.get("RemoteQueueManager.name");
		} catch ( Exception e ) {
			logger.error("initParams exception. PID: "+pid, e);
			e.printStackTrace();
		}
	}
}
