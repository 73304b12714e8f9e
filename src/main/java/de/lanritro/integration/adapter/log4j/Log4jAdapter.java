/*
 * Logs an incoming document through log4j and returns the same document. doExecute reads the
 * configuration bean on every call to set the pid, the message prefix mode and the default logger.
 * It then either logs the whole document text at the configured level or, in advanced mode with a
 * root element named "logs", logs each message element through its own logger. logMessage does the
 * actual logging and returns false on failure, which the callers turn into an error on the status
 * object that init supplies.
 */
package de.lanritro.integration.adapter.log4j;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.server.Keywords;
import de.lanritro.integration.util.x4documents.X4Document;

import java.io.Serializable;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;

public  class Log4jAdapter implements Adapter, Serializable {
	
	
	private static final long serialVersionUID = -4308949569597535991L;
	
	private static final Logger X4logger = Logger.getLogger(Log4jAdapter.class);
	
	private Configuration cbean = new Configuration();
	
	private final boolean debugMode = false;
	
	private Status status = new Status();
	
	private Object result = null;
	
	private String pid = null;
	
	private final String DEFAULTLOGGERNAME = "Log4jAdapter";
	
	private static final int NOTHING = 0;
	private static final int ADDPID = 1;
	
	private Logger defaultLogger = null;
	
	private int modifyMessage = ADDPID;
	
	
	
	
	/**
	 * 
	 * @param input X4Document as input for log4j
	 * @return the input document
	 */
	public X4Document doExecute(X4Document input) {
		
		// Stored in a field because logMessage puts it into the message prefix.
		pid = cbean.getPid();
		
		String default_logger_name = cbean.getLogger();
		String default_level = cbean.getLevel();
		String advancedModeS = cbean.getAdvancedMode();
		String modifyMessageS = cbean.getModifyMessage();
		
		
		boolean advancedMode = false;
		
		// Only "on" or "true", in any case, enables advanced mode; null, blank or any other value
		// leaves it off.
		if(advancedModeS != null && advancedModeS.trim().length() > 0) {
			if(advancedModeS.equalsIgnoreCase("on") || advancedModeS.equalsIgnoreCase("true")) {
				advancedMode = true;
			}
		}
		
		// modifyMessage is a field, so a missing or unrecognised value keeps the mode from earlier
		// calls, which starts as ADDPID.
		if(modifyMessageS != null && modifyMessageS.trim().length() > 0) {
			if(modifyMessageS.equalsIgnoreCase("nothing")) {
				modifyMessage = NOTHING;
			}
			else if(modifyMessageS.equalsIgnoreCase("addpid")) {
				modifyMessage = ADDPID;
			}
			
		}
		
		// A null or blank logger name falls back to the logger named "Log4jAdapter".
		if(default_logger_name == null || default_logger_name.trim().equalsIgnoreCase("")) {
			defaultLogger = Logger.getLogger(DEFAULTLOGGERNAME);
		}
		else {
			defaultLogger = Logger.getLogger(default_logger_name);
		}
		
		X4Document x4doc = input;
		
		// The input is returned whether or not logging succeeds; a null input returns null and
		// leaves the status unchanged.
		result = x4doc;
		
		if(x4doc != null) {
			if(advancedMode) {
				try {
					Document doc_input = x4doc.getAsDocument();
					
					if(isSpecialXMLStructure(doc_input)) {
						logSpecialXMLStructure(doc_input);
					}
					else {
						logInputAsMessage(x4doc, default_level);
					}
				}
				catch(DocumentException e) {
					logInputAsMessage(x4doc, default_level);
				}
			}
			else {
				logInputAsMessage(x4doc, default_level);
			}
		}
		
		return (X4Document)result;
		
		
	}
	
	private boolean logMessage(Logger logger, String level, String message) {
		try {
			// log with specified level
			if(level != null && !level.trim().equalsIgnoreCase("")) {
				// log4j's Level.toLevel maps an unrecognised name to DEBUG, so a misspelled level
				// logs at DEBUG.
				if(logger.isEnabledFor(Level.toLevel(level))) {
					// The prefix is added only on this branch, so INFO messages logged because the
					// level was blank carry no instance name or pid.
					if(modifyMessage == ADDPID) {
						// For example, pid "42" and message "hello" give "InstanceName:
						// <INSTANCENAME> PID: 42 Message: hello".
						message = new StringBuilder("InstanceName: ").append(Keywords.INSTANCENAME).append(" PID: ").append(pid).append(" Message: ").append(message).toString();
					}
					
					logger.log(Level.toLevel(level), message);
					
				}
			}
			// log with INFO as level
			else {
				if(logger.isInfoEnabled()) {
					logger.info(message);
				}
			}
			
			
			
			
			// Reached after every message that is logged or filtered out, but skipped if an
			// exception is thrown.
			MDC.removeMessageId();
			
			return true;
		}
		catch(Exception e) {
			LogHelper.generalError(e);
			return false;
		}
	}
	
	private boolean isSpecialXMLStructure(Document doc) {
		// The name match is case-sensitive, so a root named "Logs" is logged as plain text.
		return doc.getRootElement().getName().equals("logs");
	}
	
	private void logSpecialXMLStructure(Document doc) {
		
		try {
			// Status starts as OK, and any failed message switches it to error for the rest of the
			// call.
			status.setOk();
			List logs = doc.getRootElement().elements("log");
			
			for(int i = 0; i < logs.size(); i++) {
				
				Logger logger = null;
				
				Element log = (Element)logs.get(i);
				
				String loggerName = log.attributeValue("logger");
				
				// A log element without a logger attribute writes to the default logger.
				if(loggerName != null && loggerName.trim().length() > 0) {
					logger = Logger.getLogger(loggerName);
				}
				else {
					logger = defaultLogger;
				}
				
				List messages = log.elements("message");
				
				for(int y = 0; y < messages.size(); y++) {
					Element message = (Element)messages.get(y);
					// A missing level attribute gives null, which logMessage logs at INFO.
					String level = message.attributeValue("level");
					String messageText = message.getText();
					
					if(!logMessage(logger, level, messageText)) {
						status.setError();
					}
					
				}
			}
		}
		catch (Exception e) {
			LogHelper.generalError(e);
			
			status.setError();
		}
		
		
	}
	
	private void logInputAsMessage(X4Document doc, String level) {
		if(logMessage(defaultLogger, level, doc.getAsString())) {
			status.setOk();
		}
		else {
			status.setError();
		}
	}
	

	public void cleanup() throws AdapterException {
		
		// nothing to do here!
		
	}

	public Object getConfigurationBean() {
		return cbean;
	}

	/**
	 * Replaces the adapter's own Status, so call this before doExecute for the caller to see the
	 * outcome.
	 */
	public void init(Status status, long actionId) throws AdapterException {
		this.status = status;

	}
	
	
	/**
	 * The Configuration Bean for this adapter. It holds the values of the properties.
	 *
	 */
	public static class Configuration {
		
		/**
		 * The pid.
		 */
		private String pid;
		
		/**
		 * The loggername, if not collected by the input doc.
		 */
		private String logger;
		
		
		/**
		 * The level, if not collected by the input doc.
		 */
		private String level;
		
		
		/**
		 * Is the advanced mode in the network for logging switched on?
		 */
		private String advancedMode;
		
		private String modifyMessage;
		
		
		


		public String getPid() {
			return pid;
		}


		public void setPid(String pid) {
			this.pid = pid;
		}


		public String getLogger() {
			return logger;
		}

		public String getLevel() { return level; }
		
		public void setLevel(String level) {
			this.level = level;
		}


		public void setLogger(String logger) {
			this.logger = logger;
		}


		
		public String getAdvancedMode() {
			return advancedMode;
		}


		public void setAdvancedMode(String advancedMode) {
			this.advancedMode = advancedMode;
		}


		public String getModifyMessage() {
			return modifyMessage;
		}


		public void setModifyMessage(String modifyMessage) {
			this.modifyMessage = modifyMessage;
		}
		
		
		
		
		
		
	}

}
