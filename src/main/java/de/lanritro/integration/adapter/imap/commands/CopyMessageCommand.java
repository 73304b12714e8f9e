/*
 * Copies one message, found by its Message-ID, from the source folder taken from the MessageID
 * parameter into the configured destination folder. execute checks the source folder, the
 * destination and the ID. copyMessage opens both folders read-write, copies the message and closes
 * both folders in finally. The result document is always null, so only the status tells the
 * outcome.
 */
package de.lanritro.integration.adapter.imap.commands;

import de.lanritro.integration.adapter.imap.Tools;
import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.util.x4documents.X4Document;

import java.text.MessageFormat;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Store;

public class CopyMessageCommand extends CommandBaseWithStoreSupport {
	
	public CopyMessageCommand() {
		super();
	}	
	
	public void execute(Store store) throws MessagingException {
		String folder = getConfigurationBean().getSrcFolder();
		// The source folder is taken from the MessageID. An empty one is reported as a missing
		// MessageID when the ID is empty too, and otherwise as a missing srcFolder.
		if (!Tools.isValidString(folder)) {
			if (!Tools.isValidString(getConfigurationBean().getMessageID())) {
				logger.error(MessageFormat.format(bundle.getString("general_action_missing_parameter"), new Object[] { MDC.getActionLabel(), "MessageID" }));
			} else {
				logger.error(MessageFormat.format(bundle.getString("general_action_missing_parameter"), new Object[] { MDC.getActionLabel(), "srcFolder" }));
			}
			setStatus(-1);
			return;			
		}
		
		String destFolder = getConfigurationBean().getFolder();
		if (!Tools.isValidString(destFolder)) {
			logger.error(MessageFormat.format(bundle.getString("general_action_missing_parameter"), new Object[] { MDC.getActionLabel(), "folder" }));
			setStatus(-1);
			return;			
		}
		
		String messageID = getConfigurationBean().getMessageID();
    	if (messageID != null && messageID.trim().length() != 0) {
			setResult(copyMessage(store, folder, destFolder, messageID));
		} else {
			logger.error(MessageFormat.format(bundle.getString("general_action_missing_parameter"), new Object[] { MDC.getActionLabel(), "MessageID" }));
			setStatus(-1);
			return;			
		}		
	}
	
	private X4Document copyMessage(Store store, String folder, String destFolder, String messageID) throws MessagingException {	
		Folder imapFolder = null;
		Folder imapDestFolder = null;
		try {
			if (!Tools.isValidString(folder)) {
				imapFolder = store.getDefaultFolder();
			} else {
				imapFolder = store.getFolder(folder); 	
			}
			imapFolder.open(Folder.READ_WRITE);
			
			imapDestFolder = store.getFolder(destFolder);
			imapDestFolder.open(Folder.READ_WRITE);	
			// A destination that does not exist ends with status -1 and no copy.
			if(!imapDestFolder.exists()) {
				setStatus(-1);
				return null;
			}

			int msgCount = imapFolder.getMessageCount();	
			// An empty source folder gives status 0 without any search.
			if(msgCount > 0) {
				Message msg = getMessage(imapFolder, messageID); 
				if (msg == null) {
					// Unlike deletion, a message that is not found here is an error, status -1.
					setStatus(-1);
					return null;
				}
				if (msg.getHeader("Message-ID") != null && messageID != null && !((msg.getHeader("Message-ID"))[0].equals(messageID))) {
					logger.warn("Message context were changed !!! Message list is not actual.");
				}
				// The message also stays in the source folder.
				imapFolder.copyMessages(new Message[] {msg}, imapDestFolder);
				setStatus(1);
			} else {
				setStatus(0);
			}
			
		} finally {
			try {
				// Closing with expunge true also removes any messages flagged as deleted in the
				// folder; errors on close are ignored.
				imapFolder.close(true);
			} catch(Exception e) {
				// do nothing
			}
			
			try {
				imapDestFolder.close(true);
			} catch(Exception e) {
				// do nothing
			}
		}
		
		return null;
	}
	
	public Command cloneCommand() {
		return new CopyMessageCommand();
	}	
}
