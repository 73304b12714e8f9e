/*
 * Renames files on an SFTP server by calling the sftprename servlet in the local web container
 * over HTTP and reading its tagged text reply. execute builds SFTPparameters from the raw map,
 * reporting parameter failures as a document with the exception text, and otherwise runs rename
 * and returns null. rename retries up to the configured trial count and treats a position line
 * containing 1 as completion. Its result, which execute also stores for getStatus, is 1 for
 * success, 0 when nothing matched and -1 on any failure.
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
import java.net.HttpURLConnection;
import java.text.MessageFormat;
import java.util.Map;

import org.apache.log4j.Logger;

public class RenameCommand implements Command {

	private static final Logger logger = Logger.getLogger(RenameCommand.class);
	
	private static final ResourceBundle bundle = ResourceBundle.getInstance("de/lanritro/integration/general_bundle");
	/**
	 * Starts at 1 and is kept as the success value; rename sets 0 or -1 for the other outcomes.
	 */
	private int status = 1;
	private boolean DEBUG = false;
	
	public X4Document execute(Map parameters) {
		SFTPparameters sftpParams = null;

		try {
			sftpParams = new SFTPparameters(parameters);
		} catch (MissingParameterException mpe) {

			// matches needs the whole message to equal webPort, so only that case is a warning;
			// both cases leave status -1.
			if (mpe.getMessage().matches("webPort"))
				logger.warn(bundle.getString("general_webcontainerurl_not_set"),
						mpe);
			else
				logger.error(MessageFormat.format(bundle
						.getString("general_action_missing_parameter"), MDC
						.getActionLabel(), mpe.getMessage()));
			status = -1;
			return X4DocumentFactory.createX4Document(mpe.toString(), "UTF-8",
					null);
		} catch (Exception e) {
			logger.error(bundle.getString("general_param_init_error"), e);
			status = -1;
			return X4DocumentFactory.createX4Document(e.toString(), "UTF-8",
					null);
		}
		
		// rename also writes the field itself, and assigning its return value keeps the two equal;
		// a null document is returned whatever the outcome.
		status = rename(sftpParams);
		return null;
	}

	private int rename(SFTPparameters params) {
		try {
			boolean done = false;
			// One HTTP request per pass, with startNr sent as trialNr; done is only set by a
			// position line containing 1.
			for (int startNr = 0; startNr < params.getTrialNr(); startNr++) {
				if (startNr > 0) {
					int temp_nr = startNr + 1;
					logger.warn(MessageFormat.format(bundle
							.getString("xroute_trying_delete"), String
							.valueOf(temp_nr)));
				}
				// Unlike the receive URLs there is no localFileName, delete or max parameter;
				// userid, privatekey and remoteFile are left out when null.
				String str_url = params.getWebPort()
						+ "/" + Keywords.INSTANCENAME 
						+ "/SFTP/sftprename"
						+ "?host=" + params.getHost()
						+ "&port=" + params.getPort()
						+ "&login=" + params.getLogin()
						+ "&password=" + params.getPassword()
						+ (params.getUserID() == null ? "" : "&userid=" + params.getUserID()) 
						+ (params.getPrivateKey() == null ? "" : "&privatekey="	+ params.getPrivateKey())
						+ "&dir=" + params.getDir()
						+ "&timeout=" + params.getTimeout()
						+ (params.getRemoteFileName() == null ? "" : "&remoteFile=" + params.getRemoteFileName())
						+ "&filter=" + params.getFilter()
						+ "&debug=" + DEBUG + "&trialNr=" + startNr
						+ "&time_delay=" + params.getTime_delay();

				str_url = XrouteSFTP.replaceWith(str_url, " ", "%20");
				// Create an instance of HttpURLConnection.
				logger.debug("starting rename ...");
				HttpURLConnection connection = HttpURLConnectionFactory
						.createConnection(str_url, true);
				BufferedReader in = new BufferedReader(new InputStreamReader(
						connection.getInputStream()));
				String inputLine = "";
				// Each reply is read to its end; ftpe:, ioex:, alle: and untagged lines set status
				// -1 without stopping.
				while ((inputLine = in.readLine()) != null) {
					logger.debug(inputLine);
					if (inputLine.startsWith("file:"))
						logger.debug(inputLine.substring(5));
					else if (inputLine.startsWith("posi:")) {
						String strPosition = inputLine.substring(5);
						// Digits are tested from 9 down and the first one found picks the warning;
						// a 1 is only acted on when none of 9 to 3 appears, e.g. posi:1 marks
						// done.
						if (strPosition.indexOf(String.valueOf(9)) != -1)
							logger.warn(MessageFormat.format(bundle
									.getString("xroute_time_exceded"), MDC
									.getActionLabel()));
						else if (strPosition.indexOf(String.valueOf(8)) != -1)
							logger.warn(MessageFormat.format(bundle
									.getString("xroute_time_exceded2"), MDC
									.getActionLabel()));
						else if (strPosition.indexOf(String.valueOf(7)) != -1)
							logger.warn(MessageFormat.format(bundle
									.getString("xroute_time_exceded3"), MDC
									.getActionLabel()));
						else if (strPosition.indexOf(String.valueOf(6)) != -1)
							logger.warn(MessageFormat.format(bundle
									.getString("xroute_time_exceded5"), MDC
									.getActionLabel()));
						else if (strPosition.indexOf(String.valueOf(5)) != -1)
							logger.warn(MessageFormat.format(bundle
									.getString("xroute_time_exceded6"), MDC
									.getActionLabel()));
						else if (strPosition.indexOf(String.valueOf(4)) != -1)
							logger.warn(MessageFormat.format(bundle
									.getString("xroute_time_exceded6"), MDC
									.getActionLabel()));
						else if (strPosition.indexOf(String.valueOf(3)) != -1)
							logger.warn(MessageFormat.format(bundle
									.getString("xroute_time_exceded7"), MDC
									.getActionLabel()));
						else if (strPosition.indexOf(String.valueOf(1)) != -1) {
							// With trialNr 2 on pass 0, startNr becomes 2, then 3 after the
							// increment, so no further pass starts once this reply is read.
							startNr += params.getTrialNr();
							done = true;
						}
					} else if (inputLine.startsWith("stat:")) {
						String strStatus = inputLine.substring(5);
						// -1 is tested before 2; text containing 2 but not -1 closes the
						// connection and returns 0 at once.
						if (strStatus.indexOf(String.valueOf(-1)) != -1) {
							status = -1;
						} else if (strStatus.indexOf(String.valueOf(2)) != -1) {
							in.close();
							connection.disconnect();
							logger.warn(MessageFormat.format(bundle
									.getString("xroute_no_file_dir_filter"),
									MDC.getActionLabel(), params.getFilter()));
							status = 0;
							return status;
						}
					} else if (inputLine.startsWith("ftpe:")) {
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
						logger.error(MessageFormat.format(bundle
								.getString("xroute_ftp_general_connection_error"),
								"Unexpected: " + inputLine));
						status = -1;
					}
				} // end while
				in.close();
				connection.disconnect();
			} // end for

			// no trial completed the rename
			if (done == false) {
				status = -1;
				return status;
			}
			if (status == -1)
				return status;
		} catch (X4ConfigurationException ce) {
			// Any exception ends all retries with status -1.
			logger
					.error(bundle.getString("xroute_ftp_servlet_connection_failed"));
			status = -1;
			return status;
		} catch (IOException e) {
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
		logger.debug("file rename complete.");
		logger.debug("iXroute rename successfull.");
		return status;
	}

	/**
	 * Reports the status stored by the last execute call.
	 */
	public int getStatus() {
		return status;
	}

}
