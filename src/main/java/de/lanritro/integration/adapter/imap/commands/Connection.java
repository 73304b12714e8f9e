/*
 * Opens an IMAP store for the account in the configuration bean, or reuses the store of a session
 * container found in the engine context under a key built from the route ID and the process ID.
 * Host, login and password are checked first. A missing value or a mail error is logged and yields
 * null rather than an exception.
 */
package de.lanritro.integration.adapter.imap.commands;

import de.lanritro.integration.adapter.imap.ConfigurationBean;
import de.lanritro.integration.adapter.imap.SessionContainer;
import de.lanritro.integration.adapter.imap.Tools;
import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.logging.i18n.ResourceBundle;

import java.text.MessageFormat;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Store;

import org.apache.log4j.Logger;

public class Connection {
	
	private static final Logger logger = Logger.getLogger(Connection.class);
	private static final ResourceBundle bundle = ResourceBundle.getInstance("de/lanritro/integration/general_bundle");   
	
	/**
	 * @return the session container of the engine context for the account and process, or null
	 */
	static SessionContainer sessionContainer(ConfigurationBean params) {
		// Without an engine context no session can be shared, so connect always opens a new store.
		if(params.getEngineCTX() == null)
			return null;
		// For login "user" and host "imap1" the key is "user imap1" followed directly by the
		// process ID.
		String sessionKey = params.getRouteID() + params.getEngineCTX().getPID();
		return (SessionContainer) params.getEngineCTX().getObject(sessionKey);
	}

	public static Store connect(ConfigurationBean params) {
		javax.mail.Store store = null;
		
		String host = params.getHost();
		// These checks run even when a session container would be reused.
		if (!Tools.isValidString(host)) {
			logger.error(MessageFormat.format(bundle.getString("general_action_missing_parameter"), new Object[] { MDC.getActionLabel(), "imap" }));
			return null;  
		}
		String login = params.getLogin();
		if (!Tools.isValidString(login)) {
			logger.error(MessageFormat.format(bundle.getString("general_action_missing_parameter"), new Object[] { MDC.getActionLabel(), "login" }));
			return null;
		}
		String passwd = params.getPassword();
		if (!Tools.isValidString(passwd)) {
			logger.error(MessageFormat.format(bundle.getString("general_action_missing_parameter"), new Object[] { MDC.getActionLabel(), "password" }));
			return null;
		}
		
		// try to retrieve session info from engine context
		SessionContainer imapSC = sessionContainer(params);
		
		if(imapSC == null) {
			// create new imap session and connection
			try {
				Properties mailProps = new Properties();
				
				// set host property
				mailProps.put("mail.imap.host", host);
				Session mailSession = Session.getDefaultInstance(mailProps,null);
				store = mailSession.getStore("imap");

				store.connect(host, login, passwd);
				
			} catch (NoSuchProviderException e) {
				String errorMsg = e.getMessage();
				logger.error(MessageFormat.format(bundle.getString("xroute_no_session_provider"), new Object[] { errorMsg }));
				// Callers treat null as failure; CommandBaseWithStoreSupport then sets status -1.
				return null;
			} catch (MessagingException e) {
				String errorMsg = e.getMessage();
				logger.error(MessageFormat.format(bundle.getString("xroute_mail_exception"), new Object[] { errorMsg }), e);
				return null;
			}
		} else {
			// use already existing imap store
			store = imapSC.getImapStore();
		}

		return store;
	}
}
