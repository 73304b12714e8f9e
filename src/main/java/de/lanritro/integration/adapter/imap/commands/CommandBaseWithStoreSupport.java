/*
 * Adds store handling to the command base: execute gets a store through Connection, hands it to
 * the subclass, turns mail exceptions into status -1, and closes the store only when it was opened
 * for this call.
 */
package de.lanritro.integration.adapter.imap.commands;

import java.text.MessageFormat;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Store;
import javax.mail.search.MessageIDTerm;
import javax.mail.search.SearchTerm;

public abstract class CommandBaseWithStoreSupport extends CommandBase {
	
	/**
	 * Constructor for the CommandBaseWithStoreSupport
	 */
	public CommandBaseWithStoreSupport() {
		super();
	}
	
	protected Message getMessage(Folder imapFolder, String msgId) throws MessagingException {
		SearchTerm term = new MessageIDTerm(msgId);
		Message[] msg = imapFolder.search(term);
		for (int i=0; i<msg.length;i++) {
			// Only a message whose first Message-ID header equals msgId exactly is returned; the
			// result is null when none matches or msgId is null.
			if (msg[i].getHeader("Message-ID") != null && msgId != null && (msg[i].getHeader("Message-ID"))[0].equals(msgId)) {
				return msg[i];
			}
		}
		return null;
	}
	
	public void execute() {
		// A store of a session container in the engine context is shared and stays open.
		boolean sessionIsUsed = Connection.sessionContainer(getConfigurationBean()) != null;
		Store store = createStore(sessionIsUsed);
		// When the connection failed, createStore has already set the status to -1.
		if (store == null) return;
		try {
			execute(store);
		} catch (NoSuchProviderException e) {
			// This catch must come before the MessagingException one, which it extends, or the
			// code will not compile.
			String errorMsg = e.getMessage();
			logger.error(MessageFormat.format(bundle.getString("xroute_no_session_provider"), new Object[] { errorMsg }));
			setStatus(-1);
			return;
		} catch (MessagingException e) {
			String errorMsg = e.getMessage();
			logger.error(MessageFormat.format(bundle.getString("xroute_mail_exception"), new Object[] { errorMsg }), e);
			setStatus(-1);
		} finally {
			try {
				// Only a store opened for this command is closed. Errors on close are ignored.
				if (!sessionIsUsed) store.close();
			} catch (Exception e1) {
				// do nothing here
			}
		}
	}
	
	/**
	 * Does the actual IMAP work; any exception thrown here becomes status -1 in execute.
	 */
	protected abstract void execute(Store store) throws MessagingException, NoSuchProviderException;
	
	private Store createStore(boolean sessionIsUsed) {
		Store store = Connection.connect(getConfigurationBean());
		if (store == null) {
			setStatus(-1);
			return null;
		}		
		return store;
	}	
}
