/*
 * Moves one message, found by the configured message ID, from a source folder to the configured
 * destination folder on the IMAP store. execute checks the required parameters first and sets
 * status -1 before any folder is opened if one is missing. moveMessage then opens both folders
 * read-write, copies the message, flags the original deleted and expunges it. Status ends as 1
 * when the message was moved, 0 when the ID matched nothing, and -1 for a missing parameter or a
 * destination that does not exist.
 */
package de.lanritro.integration.adapter.imap.commands;

import de.lanritro.integration.adapter.imap.Tools;
import de.lanritro.integration.engine.context.api.EngineContext;
import de.lanritro.integration.logging.MDC;

import java.text.MessageFormat;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Store;

import org.apache.log4j.Logger;

public class MoveCommand extends CommandBaseWithStoreSupport {

	private static final String CLASS_NAME = "[IMAPMove]";

	private static final Logger logger = Logger.getLogger(MoveCommand.class);
	
	@Override
	public void setEngineContext(EngineContext ctx) {
		
	}
	
	public void execute(Store store) throws MessagingException {
		logger.debug(CLASS_NAME + " Moving E-mail...");

		// Move message
		String destFolder = getConfigurationBean().getFolder();
		if (!Tools.isValidString(destFolder)) {
			logger.error(MessageFormat.format(
					bundle.getString("general_action_missing_parameter"),
					MDC.getActionLabel(), "destFolder"));
			setStatus(-1);
			return;
		}

		String folder = getConfigurationBean().getSrcFolder();
		if (!Tools.isValidString(destFolder)) {
			logger.error(MessageFormat.format(
					bundle.getString("general_action_missing_parameter"),
					MDC.getActionLabel(), "folder"));
			setStatus(-1);
			return;
		}
		String messageID = getConfigurationBean().getMessageID();
		if (messageID == null || messageID.trim().length() == 0) {

			logger.error(MessageFormat.format(
					bundle.getString("general_action_missing_parameter"),
					MDC.getActionLabel(), "MessageID"));
			setStatus(-1);
			return;
		}
		moveMessage(store, folder, destFolder, false, messageID);
	}

	private void moveMessage(Store store, String folderName,
			String destFolderName, boolean sessionIsUsed, String messageID)
			throws MessagingException {
		Folder imapFolder = null;
		// An empty or invalid source name falls back to the store's default folder.
		if (!Tools.isValidString(folderName))
			imapFolder = store.getDefaultFolder();
		else
			imapFolder = store.getFolder(folderName);

		Folder imapDestFolder = null;
		try {
			imapFolder.open(Folder.READ_WRITE);

			imapDestFolder = store.getFolder(destFolderName);
			// A missing destination stops before the message is looked up; the finally block still
			// closes the source, and closing the unopened destination fails silently.
			if (!imapDestFolder.exists()) {
				setStatus(-1);
				return;
			}
			imapDestFolder.open(Folder.READ_WRITE);

			Message msg = getMessage(imapFolder, messageID);
			if (msg != null) {
				// The copy comes before the delete flag and expunge, so the original is only
				// removed once copyMessages has returned without throwing.
				imapFolder.copyMessages(new Message[] { msg }, imapDestFolder);
				msg.setFlag(Flags.Flag.DELETED, true);
				imapFolder.expunge();
				setStatus(1);
			} else
				setStatus(0);
		} finally {
			try {
				// Closing with true expunges messages still flagged deleted; any exception here is
				// swallowed so it cannot replace an exception already thrown from the try block.
				imapFolder.close(true);
			} catch (Exception e) {
			}
			try {
				// imapDestFolder is still null if getFolder threw, and the resulting exception is
				// swallowed with the rest.
				imapDestFolder.close(true);
			} catch (Exception e) {
			}
		}
	}

	public Command cloneCommand() {
		return new MoveCommand();
	}


}
