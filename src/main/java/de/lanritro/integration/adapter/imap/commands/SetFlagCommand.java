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

/**
 * Command to set flags on a message.
 *
 */
public class SetFlagCommand extends CommandBaseWithStoreSupport {

	/** Classname for logging */
	private static final String CLASS_NAME = "[IMAPDeleteMessage]";

	/** Log4J logger */
	private static final Logger logger = Logger.getLogger(SetFlagCommand.class);

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void execute(Store store) throws MessagingException {
		logger.debug(CLASS_NAME + " Deleting E-mail");
		String folder = getConfigurationBean().getSrcFolder();
		String messageID = getConfigurationBean().getMessageID();
		String flags= getConfigurationBean().getFlags();

		// A blank or whitespace-only MessageID counts as missing, so status -1 is set and setFlag
		// is not called.
		if (messageID != null && messageID.trim().length() != 0) {
			setResult(this.setFlag(store, folder, messageID, flags));
		} else {
			logger.error(MessageFormat.format(bundle.getString("general_action_missing_parameter"),
					MDC.getActionLabel(), "MessageID"));
			this.setStatus(-1);
		}
	}

	/**
	 * Set flags on an IMAP message.
	 *
	 * @param store
	 *            The IMAP store
	 * @param folder
	 *            The IMAP folder
	 * @param messageID
	 *            The messageID
	 * @param flags
	 *            The flags to set, separated by ';'
	 *
	 * @throws MessagingException
	 *             Get thrown when an error occured on setting flags
	 */
	private X4Document setFlag(Store store, String folder, String messageID, String flags) throws MessagingException {

		Folder imapFolder = null;
		try {
			// Getting the corresponding folder
			if (!Tools.isValidString(folder))
				imapFolder = store.getDefaultFolder();
			else
				imapFolder = store.getFolder(folder);

			// open folder
			imapFolder.open(Folder.READ_WRITE);

			int msgCount = imapFolder.getMessageCount();
			// An empty folder gives status 0 without looking for the message.
			if (msgCount > 0) {
				Message msg = getMessage(imapFolder,messageID);
				
				// A different Message-ID header on the message found only logs a warning; the
				// flags are still set on that message.
				if (msg.getHeader("Message-ID")!=null && messageID!=null && !msg.getHeader("Message-ID")[0].equals(messageID))
				    logger.warn("Message context were changed !!! Message list is not actual.");
								
				if (flags != null) {
					Flags imapFlags = new Flags();
					// Each ';'-separated part becomes one flag name, so "a;b" adds two flags; a
					// value without ';' is added whole.
					if (flags.contains(";")) {
						String[] f = flags.split(";");
						for(int i=0;i<f.length;i++)
							imapFlags.add(f[i]);
					} else {
						imapFlags.add(flags);
					}
					// true adds these flags, and the flags already on the message stay.
					msg.setFlags(imapFlags, true);
					imapFolder.expunge();
					// Status 1 only when flags were given; a null flags value ends with status 0.
					this.setStatus(1);
				}else {
					imapFolder.expunge();
                   			this.setStatus(0);
				}

			} else {
				this.setStatus(0);
			}

		} finally {
			// Any failure on close is swallowed, including the one thrown while imapFolder is
			// still null, so an exception from the try block is the one that propagates.
			try {
				// close folder
				imapFolder.close(true);
			} catch (Exception e) {
				// IGNORE ME
			}
		}

		// The result is always null, so execute always passes null to setResult.
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Command cloneCommand() {
		return new SetFlagCommand();
	}

}
