/*
 * Runs a file-system request by looking up a command from the "action" parameter and reports the
 * outcome as an integer status. execute reads the action and asks the CommandRepository singleton
 * for a matching Command. It runs that command with the whole parameter table and copies the
 * command's status. An unknown action, or a command status of -1, yields a short text document
 * instead of the command's result. getStatus returns the status of the latest execute call, so
 * callers read it after execute; Activate, Passivate and init do no work.
 */
package de.lanritro.integration.adapter;

import de.lanritro.integration.adapter.filesystem.Command;
import de.lanritro.integration.adapter.filesystem.CommandRepository;
import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Map;

import org.apache.log4j.Logger;

public class XrouteFilesystem implements XrouteInterface, Serializable{

	private static final long serialVersionUID = 389097593863109636L;

	public static final String MODULE_NAME = "iXroute[iXrouteFilesystem]";
	
	public static final String CLASS_NAME = "[iXrouteFilesystem]";

	public static String fileSeparator = System.getProperty("file.separator");
	
	public static Map commands = new Hashtable();
	
	/**
	 * Starts at 1 before any execute call; execute sets it to -1 on failure or to whatever the
	 * command reports.
	 */
	protected int status = 1;
	
	protected String filter = null;	
	
	protected int max = 1;
	
	private static final Logger logger = Logger.getLogger(Xroute.class);

	private static final ResourceBundle bundle = ResourceBundle.getInstance("de/lanritro/integration/general_bundle");
	
	public XrouteFilesystem(){
		
	}

	public X4Document execute(Hashtable params) {
			// The "action" entry is required: if it is absent, the toString call throws a
			// NullPointerException before any lookup.
			String action = params.get("action").toString();

			Command cmd = CommandRepository.getInstance().getCommand(action);
			X4Document doc;
			if(cmd!=null){
				doc = cmd.execute(params);
				// The status must be copied before the check below, because getStatus reports this
				// field and not the command.
				status = cmd.getStatus();
				// A command status of -1 discards the command's document and returns a generic
				// message; the details are only in the log.
				if (status == -1)
					doc = X4DocumentFactory.createX4Document("General File Error (see log for details).", "UTF-8", null);
				
			} else {
				// An unknown action is logged with the current action label from MDC and reported
				// as status -1.
				logger.error(MessageFormat.format(bundle.getString("general_unsupported_operation"), MDC.getActionLabel(), action));
				status = -1;
				doc = X4DocumentFactory.createX4Document("Unsupported operation.", "UTF-8", null);
			}
			
			return doc;
	}

	public boolean Activate() {
		return true;
	}

	public boolean Passivate() {
		return true;
	}

	public int getStatus() {
		return status;
	}

	public void init() {
	}



	
}
