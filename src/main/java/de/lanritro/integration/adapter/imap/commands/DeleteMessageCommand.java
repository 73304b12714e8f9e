/*
 * Deletes one message, found by its Message-ID, from the source folder taken from the MessageID
 * parameter, or from the store's default folder when that is blank. The message is flagged as
 * deleted and the folder is expunged at once. The result is always null; the status is 1 when
 * deleted, 0 when there is nothing to delete, and -1 for a missing ID or a mail error.
 */
package de.lanritro.integration.adapter.imap.commands;

import de.lanritro.integration.adapter.imap.Tools;
import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.util.x4documents.X4Document;

import java.text.MessageFormat;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Store;

import org.apache.log4j.Logger;

public class DeleteMessageCommand extends CommandBaseWithStoreSupport {
	private static final String CLASS_NAME = "[IMAPDeleteMessage]";
	/**
	 * This logger hides the inherited one, so the messages here are logged under this class's
	 * name.
	 */
	private static final Logger logger = Logger.getLogger(DeleteMessageCommand.class);
	
	public DeleteMessageCommand() {
		super();
	}
	
	public void execute(Store store) throws MessagingException {		  
		logger.debug(CLASS_NAME + " Deleting E-mail");
		String folder = getConfigurationBean().getSrcFolder();
		String messageID = getConfigurationBean().getMessageID();
		if (messageID != null && messageID.trim().length() != 0) {
			setResult(deleteMessage(store, folder, messageID));
		} else {
			logger.error(MessageFormat.format(bundle.getString("general_action_missing_parameter"), new Object[] { MDC.getActionLabel(), "MessageID" }));
			setStatus(-1);
			return;			
		}	
	}	

	private X4Document deleteMessage(Store store, String folder, String messageID) throws MessagingException {	
		Folder imapFolder = null;
		try {
			if (!Tools.isValidString(folder)) {
				imapFolder = store.getDefaultFolder();
			} else {
				imapFolder = store.getFolder(folder); 		
			}
			imapFolder.open(Folder.READ_WRITE);
			
			int msgCount = imapFolder.getMessageCount();	
			if(msgCount > 0) {
				Message msg = getMessage(imapFolder, messageID); 
				if (msg == null) {
					// A missing message is not an error here and gives status 0, so deleting the
					// same message twice gives 0.
					setStatus(0);
					return null;
				}
				if (msg.getHeader("Message-ID") != null && messageID != null && !((msg.getHeader("Message-ID"))[0].equals(messageID))) {
					logger.warn("Message context were changed !!! Message list is not actual.");
				}
				msg.setFlag(Flags.Flag.DELETED, true);
				// Expunging right after flagging removes the message before close; close(true)
				// below would expunge as well.
				imapFolder.expunge();
				setStatus(1);
			} else {
				setStatus(0);
			}
			
		} finally {
			try {
				imapFolder.close(true);
			} catch(Exception e) {
				// do nothing
			}
		}
		
		return null;
	}
	
	public Command cloneCommand() {
		return new DeleteMessageCommand();
	}	
}
