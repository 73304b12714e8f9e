/*
 * Fetches a single message by its configured message ID and returns it unchanged in its raw RFC
 * 822 form instead of converting it to XML. execute validates the ID, and receiveMailEML opens the
 * folder read-write, marks the found message seen and writes it into a byte buffer that becomes a
 * message/rfc822 document labelled iso-8859-1. Status is 1 when written, 0 when the ID matched
 * nothing, and -1 on a missing ID or an I/O or index error, in which case the result is null.
 */
package de.lanritro.integration.adapter.imap.commands;

import de.lanritro.integration.adapter.imap.Tools;
import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.MessageFormat;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Store;

import org.apache.log4j.Logger;

public class ReceiveEMLCommand extends CommandBaseWithStoreSupport {
private final static String CLASS_NAME = "[IMAPReceive]";

private final static Logger logger = Logger.getLogger(ReceiveEMLCommand.class);

	public void execute(Store store) throws MessagingException {
		logger.debug(CLASS_NAME + " Receiving E-mail");

		String folder = getConfigurationBean().getSrcFolder();

		String messageID = getConfigurationBean().getMessageID();
		if (messageID == null || messageID.trim().length() == 0) {
			logger.error(MessageFormat.format(
					bundle.getString("general_action_missing_parameter"),
					MDC.getActionLabel(), "MessageID"));
			setStatus(-1);
			return;
		}
		setResult(receiveMailEML(store, folder, messageID));
	}

	private X4Document receiveMailEML(Store store, String folder,
			String messageId) throws MessagingException {
		Folder imapFolder = null;

		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		try {
			// open the folder and write the requested message to the
			// output stream
			if (!Tools.isValidString(folder))
				imapFolder = store.getDefaultFolder();				
			else
				imapFolder = store.getFolder(folder);
			// READ_WRITE is needed so the SEEN flag set below can be stored on the server.
			imapFolder.open(Folder.READ_WRITE);
			int msgCount = imapFolder.getMessageCount();
			if (msgCount > 0) {
				//MessageID given = its a simple receive
				Message msg = getMessage(imapFolder, messageId);
				if (msg != null) {
					msg.setFlag(Flags.Flag.SEEN, true);
					// writeTo emits the headers and body as stored, so the document holds the
					// complete message bytes.
					msg.writeTo(outStream);
					setStatus(1);
				} else
					setStatus(0);
			}
			// When the folder holds no messages the buffer is still empty, so an empty document is
			// returned.
			return X4DocumentFactory.createX4Document(outStream.toByteArray(),
					"iso-8859-1", "message/rfc822");
		}
        catch (FileNotFoundException e) {
			String errorMsg = e.getMessage();
			logger.error(MessageFormat.format(
					bundle.getString("xroute_unable_to_save_result"),
					errorMsg), e);
			setStatus(-1);
			return null;
		} catch (IOException e) {
			String errorMsg = e.getMessage();
			logger.error(MessageFormat.format(
					bundle.getString("xroute_unable_to_save_result"),
					errorMsg), e);
			setStatus(-1);
			return null;
        } catch (IndexOutOfBoundsException ioobe){
           logger.debug("Message indext out of bounds!!!");
           setStatus(-1);
           return null;	
		} finally {
			try {
				// The folder is closed with expunge set, and any exception raised while closing is
				// swallowed.
				imapFolder.close(true);
			} catch (Exception e) {
			}
		}
	}
	

	public Command cloneCommand() {
		return new ReceiveEMLCommand();
	}
}
