/*
 * Writes the input document to log4j and returns it unchanged. execute reads the parameters into
 * fields, and logMessage then reads defaultLogger, modifyMessage and pid, so they must be set
 * before any logging. In advanced mode, an XML input with a logs root is split into log and
 * message elements, each written to its own logger at its own level. Any other input is logged
 * whole to the default logger. getStatus reports 1, or -1 if any message failed.
 */
package de.lanritro.integration.adapter;

import de.lanritro.integration.adapter.util.admanutils.DocumentUtil;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.server.Keywords;
import de.lanritro.integration.util.x4documents.X4Document;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;

public class Log4jAdapter implements XadManInterface, Serializable {
	
	private static final long serialVersionUID = -4308949569597535991L;
	private static final Logger X4logger = Logger.getLogger(Log4jAdapter.class);

	private final boolean debugMode = false;
	/**
	 * Stays at its previous value when execute gets no input document, because neither logging
	 * path runs.
	 */
	private int status = 1;
	private Object result = null;
	private String pid = null;
	private final String DEFAULTLOGGERNAME = "Log4jAdapter";

	private static final int NOTHING = 0;
	private static final int ADDPID = 1;

	private Logger defaultLogger = null;
	/**
	 * An instance field, so a missing or unrecognised modifyMessage parameter keeps the value from
	 * an earlier call.
	 */
	private int modifyMessage = ADDPID;

	public X4Document execute(Hashtable parameters) {
		pid = (String)parameters.get("pid");
		String default_logger_name = (String)parameters.get("logger");
		String default_level = (String)parameters.get("level");
		String advancedModeS = (String)parameters.get("advancedMode");
		String modifyMessageS = (String)parameters.get("modifyMessage");
		boolean advancedMode = false;

		// Only "on" or "true", in any case, turns advanced mode on; any other value leaves it off.
		if ((advancedModeS != null) && (advancedModeS.trim().length() > 0)) {
			if (advancedModeS.equalsIgnoreCase("on") || advancedModeS.equalsIgnoreCase("true")) {
				advancedMode = true;
			}
		}
		
		if ((modifyMessageS != null) && (modifyMessageS.trim().length() > 0)) {
			if (modifyMessageS.equalsIgnoreCase("nothing")) {
				modifyMessage = NOTHING;
			} else if (modifyMessageS.equalsIgnoreCase("addpid")) {
				modifyMessage = ADDPID;
			}
		}
		
		if ((default_logger_name != null) && (!default_logger_name.trim().equalsIgnoreCase(""))) {
			defaultLogger = Logger.getLogger(default_logger_name);
		} else {
			defaultLogger = Logger.getLogger(DEFAULTLOGGERNAME);
		}
			
		X4Document x4doc = DocumentUtil.getInputDocument(parameters);
		this.result = x4doc;
		
		if (x4doc != null) {
			if (advancedMode) {
				try {
					Document doc_input = x4doc.getAsDocument();
					if (isSpecialXMLStructure(doc_input)) {
						logSpecialXMLStructure(doc_input);
					} else {
						logInputAsMessage(x4doc, default_level);
					}
				} catch (DocumentException e) {
					logInputAsMessage(x4doc, default_level);
				}	
			} else {
				logInputAsMessage(x4doc, default_level);
			}
		} 
		// This is the same input object, or null when there was none.
		return (X4Document)result;
	}
	
	private boolean logMessage(Logger logger, String level, String message) {
		try {
			// A level given as an unknown string maps to DEBUG through Level.toLevel. The pid
			// prefix is added only in this branch; with no level the message goes out at INFO,
			// unprefixed.
			if ((level != null) && (!level.trim().equalsIgnoreCase(""))) {
				if (logger.isEnabledFor(Level.toLevel(level))) {	
					if (modifyMessage == ADDPID) {
						message = "InstanceName: " + Keywords.INSTANCENAME + " PID: " + this.pid + " Message: "+ message;
					}
					logger.log(Level.toLevel(level), message);
				}
			} else {
				if (logger.isInfoEnabled()) {
					logger.info(message);
				}
			}
			
			// Runs after every message, whether or not it was emitted, but it is skipped when an
			// exception occurs.
			MDC.removeMessageId();
			return true;
		} catch (Exception e) {
			LogHelper.generalError(e);
			return false;
		}
	}
	
	private boolean isSpecialXMLStructure(Document doc) {
		// The comparison is case-sensitive, so a root named "Logs" is logged as plain text.
		if (doc.getRootElement().getName().equals("logs")) {
			return true;
		}
		return false;
	}
	
	private void logSpecialXMLStructure(Document doc) {
		try {
			// The status resets once per document, and a failed message only sets -1; the loops go
			// on, so one failure does not stop the remaining messages.
			status = 1;
			List logs = doc.getRootElement().elements("log");
			for (int i = 0; i < logs.size(); i++) {
				Logger logger = null;
				Element log = (Element)logs.get(i);
				
				String loggerName = log.attributeValue("logger");
				if ((loggerName != null) && (loggerName.trim().length() > 0)) {
					logger = Logger.getLogger(loggerName);
				} else {
					logger = defaultLogger;
				}
				
				List messages = log.elements("message");
				for (int y = 0; y < messages.size(); y++) {
					Element message = (Element)messages.get(y);
					
					// A message with no level attribute passes null, so it is logged at INFO
					// without the pid prefix.
					String level = message.attributeValue("level");
					String messageText = message.getText();
					
					if (!logMessage(logger, level, messageText)) {
						status = -1;
					}
				}
			}
		} catch (Exception e) {
			LogHelper.generalError(e);
			status = -1;
		}
	}
	
	private void logInputAsMessage(X4Document doc, String level) {	
		// The whole document text becomes a single log message.
		if (logMessage(defaultLogger, level, doc.getAsString())) {
			status= 1;
		} else {
			status = -1;
		}
	}
	
	public int getStatus() {
		return status;
	}
	
	public boolean Activate() {
		return true;
	}
	
	public boolean Passivate() {
		return	true;
	}

	public void init() {
	}
}
