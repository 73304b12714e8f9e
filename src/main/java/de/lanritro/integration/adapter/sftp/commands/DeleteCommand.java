/*
 * Deletes remote files by calling an SFTP servlet over HTTP, one Command object per request as
 * handed out by CommandRepository. execute turns the raw parameter map into SFTPparameters. delete
 * then builds a query URL, reads the servlet's tagged reply lines and folds them into the status
 * field. Only parameter failures come back as an X4Document, so the outcome of the deletion itself
 * must be read through getStatus after execute. status is not reset when execute starts, so a
 * reused instance begins from its last result.
 */
package de.lanritro.integration.adapter.sftp.commands;

import de.lanritro.integration.adapter.HttpURLConnectionFactory;
import de.lanritro.integration.adapter.XrouteSFTP;
import de.lanritro.integration.adapter.exceptions.MissingParameterException;
import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.server.Keywords;
import de.lanritro.integration.util.config.X4ConfigurationException;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Map;

import org.apache.log4j.Logger;

public class DeleteCommand implements Command {
	private static final Logger logger = Logger.getLogger(DeleteCommand.class);
	private static final ResourceBundle bundle = ResourceBundle
			.getInstance("de/lanritro/integration/general_bundle");
	/**
	 * Starts at 1, so getStatus reports success before execute has run. Afterwards it holds 1, 0
	 * or -1 with the meanings given in Command.getStatus.
	 */
	private int status = 1;
	/**
	 * It is not reassigned in this class, so every request carries debug=false.
	 */
	private boolean DEBUG = false;
	
	public X4Document execute(Map parameter) {
		
		SFTPparameters params = null;		
		
		//init parameters
		try {
			params = new SFTPparameters(parameter);
		} catch (MissingParameterException mpe) {
			// matches tests the whole message, so only a message that is exactly webPort takes the
			// warning branch. Any other missing parameter is logged as an error with the action
			// label.
			if (mpe.getMessage().matches("webPort")){
				logger.warn(bundle.getString("general_webcontainerurl_not_set"),
						mpe);
			} else {
				logger.error(MessageFormat.format(bundle
						.getString("general_action_missing_parameter"),
						MDC.getActionLabel(), mpe.getMessage()));
			}
			// Both init failures set -1 and return the exception text as a UTF-8 document. These
			// are the only paths where execute returns non-null.
			status = -1;
			return X4DocumentFactory.createX4Document(mpe.toString(),
					"UTF-8", null);
		} catch (Exception e) {
			logger.error(bundle.getString("general_param_init_error"), e);
			status = -1;
			return X4DocumentFactory.createX4Document(e.toString(),
							"UTF-8", null);
		}
		
		//delete files
		status = delete(params);
		
		// null is returned whatever delete decided, because the result lives in status.
		return null;
	}
	
	private int delete(SFTPparameters params) {

		// Calls the SFTP servlet to delete the files and evaluates the
		// status lines of its reply, retrying up to getTrialNr() times.

		try {
			boolean done = false;
			
			// If getTrialNr() is zero or negative the loop never runs, done stays false and the
			// method returns -1.
			for (int startNr = 0; startNr < params.getTrialNr(); startNr++) {
				// Logging
				if (startNr > 0) {
					// startNr is zero-based, so the first retry (startNr 1) logs trial 2, and the
					// first attempt logs nothing.
					int temp_nr = startNr + 1;
					logger.warn(MessageFormat.format(bundle
							.getString("xroute_trying_delete"),String.valueOf(temp_nr)));
				}
				// Only userid, privatekey and remoteFile are left out when null. Other values go
				// through encode, where null becomes the text "null". trialNr sends the zero-based
				// startNr.
				String str_url = params.getWebPort() + "/" + Keywords.INSTANCENAME
						+ "/SFTP/sftpdelete"
						+ "?host=" + encode(params.getHost()) 
						+ "&port=" + params.getPort() 
						+ "&login=" + encode(params.getLogin()) 
						+ "&password=" + encode(params.getPassword()) 
						+ (params.getUserID() == null ? "" : "&userid=" + encode(params.getUserID())) 
						+ (params.getPrivateKey() == null ? "" : "&privatekey=" + encode(params.getPrivateKey())) 
						+ "&dir=" + encode(params.getDir()) 
						+ "&timeout=" + params.getTimeout()
						+ (params.getRemoteFileName() == null ? "" : "&remoteFile=" + encode(params.getRemoteFileName()))
						+ "&filter=" + encode(params.getFilter()) 
						+ "&debug=" + DEBUG 
						+ "&trialNr=" + startNr 
						+ "&time_delay=" + params.getTime_delay() 
						+ "&max=" + params.getMax();

				
				// encode has already written spaces in values as '+', so this only affects the
				// unencoded pieces, such as the web port prefix.
				str_url = XrouteSFTP.replaceWith(str_url, " ", "%20");

				logger.debug("starting delete ...");
				
				HttpURLConnection connection = HttpURLConnectionFactory
				.createConnection(str_url, true);
				
				BufferedReader in = new BufferedReader(new InputStreamReader(
						connection.getInputStream()));
				String inputLine = "";
				// Each reply line starts with a five-character tag that substring(5) strips. Error
				// lines set -1 but reading continues to the end of the reply.
				while ((inputLine = in.readLine()) != null) {
					logger.debug(inputLine);
					if (inputLine.startsWith("file:"))
						logger.debug(inputLine.substring(5));
					else if (inputLine.startsWith("posi:")) {
						String strPosition = inputLine.substring(5);
						// Digits are searched anywhere in the text from 9 down to 3, and the first
						// one found wins. For example, "posi:13" logs the warning for 3 and is not
						// counted as done, while "posi:1" reaches the success branch. "posi:2"
						// matches nothing.
						if (strPosition.indexOf(String.valueOf(9)) != -1){
							logger.warn(MessageFormat.format(bundle
									.getString("xroute_time_exceded"),
									MDC.getActionLabel()));
						}else if (strPosition.indexOf(String.valueOf(8)) != -1){
							logger.warn(MessageFormat.format(bundle
									.getString("xroute_time_exceded2"),
									MDC.getActionLabel()));
						}else if (strPosition.indexOf(String.valueOf(7)) != -1){
							logger.warn(MessageFormat.format(bundle
									.getString("xroute_time_exceded3"),
									MDC.getActionLabel()));
						}else if (strPosition.indexOf(String.valueOf(6)) != -1){
							logger.warn(MessageFormat.format(bundle
									.getString("xroute_time_exceded5"),
									MDC.getActionLabel()));
						}else if (strPosition.indexOf(String.valueOf(5)) != -1){
							logger.warn(MessageFormat.format(bundle
									.getString("xroute_time_exceded6"),
									MDC.getActionLabel()));
						}else if (strPosition.indexOf(String.valueOf(4)) != -1){
							logger.warn(MessageFormat.format(bundle
									.getString("xroute_time_exceded6"),
									MDC.getActionLabel()));
						}else if (strPosition.indexOf(String.valueOf(3)) != -1){
							logger.warn(MessageFormat.format(bundle
									.getString("xroute_time_exceded7"),
									MDC.getActionLabel()));
						}else if (strPosition.indexOf(String.valueOf(1)) != -1){
							// ok --> break
							startNr = params.getTrialNr();
							// Setting startNr to getTrialNr() ends the for loop once this reply
							// has been read and closed. done is the only marker of success.
							done = true;
						}
					} else if (inputLine.startsWith("stat:")) {
						String strStatus = inputLine.substring(5);
						// "-1" is checked before "2". "stat:2" closes the connection and returns 0
						// at once, skipping the done check after the loop.
						if (strStatus.indexOf(String.valueOf(-1)) != -1)
							status = -1;
						else if (strStatus.indexOf(String.valueOf(2)) != -1) {
							in.close();		
							connection.disconnect();							
							logger.warn(MessageFormat.format(bundle
									.getString("xroute_no_file_dir_filter"),
									MDC.getActionLabel(), params
											.getFilter()));
							status = 0;
							return status;
						}
					} else if (inputLine.startsWith("ftpe:")) {
						// ftpe, ioex and alle lines each log the text after the tag and set -1
						// without leaving the loop.
						logger.error(MessageFormat.format(bundle
								.getString("xroute_ftp_general_connection_error"),
								inputLine.substring(5)));
						status = -1;
					} else if (inputLine.startsWith("ioex:")) {
						logger.error(MessageFormat.format(bundle
								.getString("xroute_ftp_general_connection_error"),
								inputLine.substring(5)));
						status = -1;
					} else if (inputLine.startsWith("alle:")) {
						logger.error(MessageFormat.format(bundle
								.getString("xroute_ftp_general_connection_error"),
								inputLine.substring(5)));
						status = -1;
					} else {
						// Any other line, including an empty one, counts as unexpected and sets
						// -1.
						logger.error(MessageFormat.format(bundle
								.getString("xroute_ftp_general_connection_error"),
								new StringBuilder()
										.append("Unexpected: ")
										.append(inputLine)
										.toString()));
						status = -1;
					}
				}

				//close everything
				in.close();
				connection.disconnect();				
			}
			// status is not reset between trials, so a -1 from an earlier attempt still fails the
			// call even when a later attempt reports success.
			if (!done) {
				status = -1;
				return status;
			} else if (status == -1) {
				return status;
			}			
		} catch (X4ConfigurationException ce) {
			logger.error(bundle
					.getString("xroute_ftp_servlet_connection_failed"));
			status = -1;
			return status;
		} catch (IOException e) {
			// encode's UnsupportedEncodingException is an IOException, so it also lands here, with
			// "delete" naming the operation.
			logger.error(MessageFormat.format(bundle
					.getString("xroute_xrouteftp_failed"), "delete", e
					.getMessage()), e);
			status = -1;
			return status;
		} catch (Exception e) {
			logger.error(MessageFormat.format(bundle
					.getString("xroute_xrouteftp_failed"), "delete", e
					.getMessage()), e);
			status = -1;
			return status;
		}
		logger.debug("file delete complete.");
		logger.debug("iXroute delete successfull.");
		// Reaching this line needs done set and status not -1. Since 0 is only ever set together
		// with a return, the value here is 1.
		return status;
	}
	
	private static String encode(Object value) throws UnsupportedEncodingException {
		// URL-encodes String.valueOf(value) as UTF-8, so spaces become '+' and null becomes
		// "null".
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}
	
	public int getStatus() {
		return status;
	}
}
