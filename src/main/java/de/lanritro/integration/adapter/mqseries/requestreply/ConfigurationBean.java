/*
 * Builds the request/reply queue settings from a parameter map. The constructor looks up the alias
 * in QueueConfigContainer and merges that alias's entries into the map, then initialize copies
 * each known key into a typed field. Missing or malformed numbers keep their defaults. No
 * exception leaves the constructor: failures are logged through LogHelper, and any field not yet
 * assigned keeps its initial value. The getters log each value before returning it.
 */
package de.lanritro.integration.adapter.mqseries.requestreply;

import de.lanritro.integration.adapter.mqseries.utils.QueueConfigContainer;
import de.lanritro.integration.logging.LogHelper;

import java.util.Hashtable;
import java.util.Map;

import org.apache.log4j.Logger;

public class ConfigurationBean {
	private static final Logger logger = Logger.getLogger(ConfigurationBean.class);
	private static final String QUEUEMGR 		= "queueManager"; 
	private static final String REQUESTQUEUE 	= "requestQueue"; 
	private static final String MODELQUEUE   	= "modelQueue"; 
	private static final String REPLYQUEUE		= "replyToQueue";
	private static final String REPLYQUEUEMGR	= "replyToQueueManager";
	private static final String HOST 			= "host";
	private static final String PORT			= "port";
	private static final String CHANNEL			= "channel";
	private static final String TIMEOUT 		= "timeout";
	private static final String EXPIRY  		= "expiry";
	private static final String MSGFORMAT  		= "msgformat";
	private static final String CCSID  			= "ccsid";
	private static final String ALIAS  			= "alias";
	private static final String REPLYCOUNT  	= "replyCount";
	private static final String RUVPDFRESULT    = "RUVPDFResult";
	public static final String   MSGCHARSET     = "messageCharset";
	public static final String   RESPMSGCHARSET = "respMessageCharset";
	
	private String queueMgr;
	private String requestQueue;
	private String modelQueue;
	private String replyToQueue;
	private String replyToQueueMgr;
	private String host;
	private String msgFormat;
	private int port;
	/**
	 * Stays -1 when the ccsid key is missing or not a number, because initialize then skips the
	 * assignment.
	 */
	private int ccsid=-1;
	private String channel;
	private int timeout;
	private int expiry;
	private int replyCount;
	private boolean ruvpdfresult=false;
	/**
	 * -1 means not configured, and isMessageCharsetSet and isRespMessageCharsetSet test for
	 * exactly this value.
	 */
	private int messageCharset=-1;
	private int respMessageCharset=-1;
	
	
	public ConfigurationBean(Map params) {
		try {
			logger.debug("Params: " + params);
			String alias = (String)params.get(ALIAS);
			logger.debug("alias: " + alias);
			Hashtable queueConfigParams = QueueConfigContainer.getConfiguration(alias);
			logger.debug("queueConfigParams: " + queueConfigParams);
			if( queueConfigParams!=null ){
				// Alias entries overwrite caller entries with the same key, and the caller's own
				// map is changed in place; for example, caller host=a with alias host=b gives host
				// b.
				params.putAll(queueConfigParams);
			}
			logger.debug("New params: " + params);
			initialize(params);			
		}catch( Exception e){
			LogHelper.generalError(e);
		}
	}
	
	private void initialize(Map params) {
		try {
			msgFormat 		=  (String)params.get(MSGFORMAT);		
			queueMgr 		=  (String)params.get(QUEUEMGR);		
			requestQueue 	=  (String)params.get(REQUESTQUEUE);	
			modelQueue 		=  (String)params.get(MODELQUEUE);	
			replyToQueue 	=  (String)params.get(REPLYQUEUE);
			replyToQueueMgr =  (String)params.get(REPLYQUEUEMGR);
			host 			=  (String)params.get(HOST);				
			channel 		=  (String)params.get(CHANNEL);			
			String tmp	    =  (String)params.get(PORT);	
			try{
				// Integer.parseInt throws NumberFormatException for null as well as for
				// non-numeric text, so a missing port, timeout, expiry or ccsid leaves its field
				// at 0, or at -1 for ccsid.
				port = Integer.parseInt(tmp);
			}catch( NumberFormatException e){};
			tmp	    =  (String)params.get(TIMEOUT);	
			try{
				timeout = Integer.parseInt(tmp);
			}catch( NumberFormatException e){};
			tmp	    =  (String)params.get(EXPIRY);	
			try{
				expiry = Integer.parseInt(tmp);
			}catch( NumberFormatException e){};
			tmp	    =  (String)params.get(CCSID);	
			try{
				ccsid = Integer.parseInt(tmp);
			}catch( NumberFormatException e){};
			tmp	    =  (String)params.get(REPLYCOUNT);	
			try{
				replyCount = Integer.parseInt(tmp);
			}catch( NumberFormatException e){
				// Unlike the other numbers, a missing or invalid replyCount becomes 1 rather than
				// staying 0.
				replyCount = 1;
			};
			tmp =  (String)params.get(RUVPDFRESULT);
			// Only the text "true", ignoring case and surrounding blanks, sets this; any other
			// value leaves it false.
			if( tmp!=null && tmp.trim().equalsIgnoreCase("true")){
					ruvpdfresult = true;
			};
			// An exception from getIntParameter is caught by the outer catch and only logged, so a
			// bad messageCharset also leaves respMessageCharset at -1, because the next line is
			// never reached.
			messageCharset = getIntParameter(params, MSGCHARSET, -1);
			respMessageCharset = getIntParameter(params, RESPMSGCHARSET, -1);
		}catch( Exception e){
			LogHelper.generalError(e);
		}
	}
	/**
	 * Returns defaultValue for null or blank text and otherwise the parsed number. " 12 " passes
	 * the blank check but fails parsing, because parseInt does not trim; the RuntimeException then
	 * names the key and the value.
	 */
	private int getIntParameter(Map params, String key, int defaultValue){
		String tmp = (String)params.get(key);
		try{
			if( tmp!=null && tmp.trim().length()>0 ){
				return Integer.parseInt(tmp);
			}
			return defaultValue;
		}catch( NumberFormatException e){
			throw new RuntimeException("Invalid value [parameter:"+key+"; value:"+tmp+"]");
		}
	}
	public String getMsgFormat() {
		return msgFormat;
	}
	public int getExpiry() {
		logger.debug("expiry:"+expiry);
		return expiry;
	}
	public String getHost() {
		logger.debug("host:"+host);
		return host;
	}
	public String getChannel() {
		logger.debug("channel:"+channel);
		return channel;
	}
	public String getModelQueue() {
		logger.debug("modelQueue:"+modelQueue);
		return modelQueue;
	}
	public int getPort() {
		logger.debug("port:"+port);
		return port;
	}
	public String getQueueMgr() {
		logger.debug("queueMgr:"+queueMgr);
		return queueMgr;
	}
	public String getReplyToQueue() {
		logger.debug("replyToQueue:"+replyToQueue);
		return replyToQueue;
	}
	public String getReplyToQueueMgr() {
		logger.debug("replyToQueueMgr:"+replyToQueueMgr);
		return replyToQueueMgr;
	}
	public String getRequestQueue() {
		logger.debug("requestQueue:"+requestQueue);
		return requestQueue;
	}
	public int getTimeout() {
		logger.debug("timeout:"+timeout);
		return timeout;
	}
	public int getCCSID(){
		logger.debug("ccsid:"+ccsid);
		return ccsid;
	}
	public int getReplyCount(){
		logger.debug("replyCount:"+replyCount);
		return replyCount;
	}
	public boolean getRUVPDFResult(){
		logger.debug("RuVPDFResult:"+ruvpdfresult);
		return ruvpdfresult;
	}
	public boolean isMessageCharsetSet(){
		if( messageCharset!=-1 ){
			return true;
		}
		return false;
	}
	public int getMessageCharset() {
		return messageCharset;
	}
	public boolean isRespMessageCharsetSet(){
		if( respMessageCharset!=-1 ){
			return true;
		}
		return false;
	}
	public int getRespMessageCharset() {
		return respMessageCharset;
	}
	/**
	 * A model queue made only of blanks counts as not set.
	 */
	public boolean isModelQueueSet(){
		if( modelQueue!=null && modelQueue.trim().length()>0 ){
			return true;
		}
		return false;
	}
}
