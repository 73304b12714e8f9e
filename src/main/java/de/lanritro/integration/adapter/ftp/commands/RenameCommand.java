/*
 * Asks a web servlet to rename files on an FTP server and turns its line-based reply into a status
 * code. execute builds FTPparameters from the raw map and hands them to rename. rename resolves
 * the filter, calls the servlet's ftprename URL up to the configured trial count and reads each
 * reply line by its prefix. The outcome is kept in the status field, which rename updates as it
 * goes and execute stores again, so getStatus reports the last run once execute has returned.
 */
package de.lanritro.integration.adapter.ftp.commands;

import de.lanritro.integration.adapter.HttpURLConnectionFactory;
import de.lanritro.integration.adapter.XrouteFTP;
import de.lanritro.integration.adapter.exceptions.MissingParameterException;
import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.server.Keywords;
import de.lanritro.integration.util.config.X4ConfigurationException;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Map;

import org.apache.log4j.Logger;

public class RenameCommand implements Command {

	private static final Logger logger = Logger.getLogger(RenameCommand.class);
	private static final ResourceBundle bundle = ResourceBundle
			.getInstance("de/lanritro/integration/general_bundle");
	/**
	 * Outcome of the last run: -1 on failure, 0 when nothing matched the filter or after an faex
	 * reply, otherwise left as it was, which for a fresh object is 1.
	 */
	private int status = 1;
	/**
	 * Both flags are sent to the servlet as the debug and old query parameters, and nothing here
	 * changes them, so each request carries false.
	 */
	private boolean DEBUG = false;
	private boolean OLD = false;

	/**
	 * Renames a file on the FTP server.
	 * 
	 * @param params
	 *            parameters.
	 * @return an error document if the parameters could not be read,
	 *         otherwise null.
	 */
	public X4Document execute(Map params) {
		FTPparameters ftpParams = null;
		try {
			ftpParams = new FTPparameters(params);
		} catch (MissingParameterException mpe) {
			// matches tests the whole message, so only a message that is exactly webPort takes the
			// warning branch; any other missing parameter is logged as an error with the action
			// label.
			if (mpe.getMessage().matches("webPort")) {
				logger.warn(bundle.getString("general_webcontainerurl_not_set"),
						mpe);
			} else {
				logger.error(MessageFormat.format(
						bundle.getString("general_action_missing_parameter"),
						MDC.getActionLabel(), mpe.getMessage()));
			}
			this.status = -1;
			// Parameter failures are reported through the returned document, while failures inside
			// rename show only through getStatus.
			return X4DocumentFactory.createX4Document(mpe.toString(), "UTF-8",
					null);
		} catch (Exception e) {
			logger.error(bundle.getString("general_param_init_error"), e);
			this.status = -1;
			return X4DocumentFactory.createX4Document(e.toString(), "UTF-8",
					null);
		}
		this.status = rename(ftpParams);

		return null;
	}

	private int rename(FTPparameters ftpParams) {
		String filter = null;
		try {
			logger.debug("Preparing FTP client");
			// A null or blank filter becomes *, so a filter of two spaces is trimmed to empty and
			// sent as *.
			filter = ftpParams.getFilter();
			if (filter != null) {
				filter = filter.trim();
			}
			if ((filter == null) || (filter.length() == 0)) {
				filter = "*";
			}
		} catch (Exception e) {
			logger.error(bundle.getString("general_param_init_error"), e);
			status = -1;
			return status;
		}

		try {
			String inputLine = "";
			boolean done = false;
			// Each pass is one request, and trialNr is sent along so the servlet sees which
			// attempt this is. With a trial count of 3 and no success reply, three requests are
			// made, and the second and third log a retry warning numbered 2 and 3.
			for (int startNr = 0; startNr < ftpParams.getTrialNr(); startNr++) {
				if (startNr > 0) {
					logger.warn(MessageFormat.format(bundle.getString("xroute_trying_rename"), 
							String.valueOf(startNr + 1)));
				}
				// The remoteFile parameter is left out entirely when no remote name is set; every
				// other value goes through encode, so a null getter result is sent as the text
				// null.
				String str_url = ftpParams.getWebPort() + "/"
						+ Keywords.INSTANCENAME + "/FTP/ftprename"
						+ "?host=" + encode(ftpParams.getHost()) + "&port="
						+ encode(ftpParams.getPort()) + "&login="
						+ encode(ftpParams.getLogin()) + "&password="
						+ encode(ftpParams.getPassword()) + "&dir="
						+ encode(ftpParams.getDir()) + "&mode="
						+ encode(ftpParams.getMode())
						+ "&timeout=" + encode(ftpParams.getTimeout())
						+ ((ftpParams.getRemoteFileName() == null) ? ""
								: "&remoteFile="
										+ encode(ftpParams.getRemoteFileName()))
						+ "&filter=" + encode(filter) + "&debug=" + DEBUG
						+ "&old=" + OLD + "&trialNr=" + startNr
						+ "&time_delay="
						+ encode(ftpParams.getTime_delay());

				// URLEncoder already turns spaces into +, so this only rewrites spaces left in the
				// unencoded parts, such as the web port prefix.
				str_url = XrouteFTP.replaceWith(str_url, " ", "%20");

				logger.debug("starting rename ...");

				HttpURLConnection connection = HttpURLConnectionFactory
						.createConnection(str_url, true);

				BufferedReader in = new BufferedReader(new InputStreamReader(
						connection.getInputStream()));

				// The servlet answers line by line, each line starting with a
				// prefix that tells its kind.
				inputLine = "";
				// Every line is read even after success, because the current attempt only ends
				// once the stream is exhausted.
				while ((inputLine = in.readLine()) != null) {
					logger.debug(inputLine);

					if (inputLine.startsWith("file:")) {
						logger.debug(inputLine.substring(5));
					} else if (inputLine.startsWith("totalConnectionTime:")) {
						logger.debug("Total FTP connection time: "
								+ inputLine.substring("totalConnectionTime:"
										.length()) + " ms.");
					} else if (inputLine
							.startsWith("transferConnectionTime:")) {
						logger.debug("File transfer connection time: "
								+ inputLine.substring("transferConnectionTime:"
										.length()) + " ms.");
					} else if (inputLine.startsWith("transferedFileSize:")) {
						logger.debug("File size: "
								+ inputLine.substring("transferedFileSize:"
										.length()) + " bytes.");
					} else if (inputLine.startsWith("posi:")) {
						String strPosition = inputLine.substring(5);
						// Digits are tested from 9 down to 3 and then 1, and the first one found
						// wins, so a position text of 93 logs only the first warning; a text
						// holding none of these digits, such as 2, changes nothing.
						if (strPosition.indexOf(String.valueOf(9)) != -1) {
							logger.warn(MessageFormat
									.format(bundle
											.getString("xroute_time_exceded"),
											MDC.getActionLabel()));
						} else if (strPosition.indexOf(String.valueOf(8)) != -1) {
							logger.warn(MessageFormat
									.format(bundle
											.getString("xroute_time_exceded2"),
											MDC.getActionLabel()));
						} else if (strPosition.indexOf(String.valueOf(7)) != -1) {
							logger.warn(MessageFormat
									.format(bundle
											.getString("xroute_time_exceded3"),
											MDC.getActionLabel()));
						} else if (strPosition.indexOf(String.valueOf(6)) != -1) {
							logger.warn(MessageFormat
									.format(bundle
											.getString("xroute_time_exceded4"),
											MDC.getActionLabel()));
						} else if (strPosition.indexOf(String.valueOf(5)) != -1) {
							logger.warn(MessageFormat
									.format(bundle
											.getString("xroute_time_exceded5"),
											MDC.getActionLabel()));
						} else if (strPosition.indexOf(String.valueOf(4)) != -1) {
							logger.warn(MessageFormat
									.format(bundle
											.getString("xroute_time_exceded6"),
											MDC.getActionLabel()));
						} else if (strPosition.indexOf(String.valueOf(3)) != -1) {
							logger.warn(MessageFormat
									.format(bundle
											.getString("xroute_time_exceded7"),
											MDC.getActionLabel()));
						} else if (strPosition.indexOf(String.valueOf(1)) != -1) {
							// Everything is ok:
							startNr += ftpParams.getTrialNr();
							// Together with the line above, which pushes startNr past the trial
							// count, this makes the current attempt the last one and lets the
							// checks after the loop pass.
							done = true;
						}
					} else if (inputLine.startsWith("stat:")) {
						String strStatus = inputLine.substring(5);
						// The text -1 is checked before 2, so a status text holding both counts as
						// a failure and reading goes on.
						if (strStatus.indexOf(String.valueOf(-1)) != -1) {
							status = -1;
						} else if (strStatus.indexOf(String.valueOf(2)) != -1) {
							// A status of 2 ends the whole rename at once, closing the connection
							// first, and returns 0 instead of an error.
							in.close();
							connection.disconnect();
							logger.warn(MessageFormat.format(
									bundle.getString("xroute_no_file_dir_filter"),
									MDC.getActionLabel(), filter));
							status = 0;
							return status;
						}
					} else if (inputLine.startsWith("ftpe:")) {
						logger.warn(MessageFormat
								.format(bundle
										.getString("xroute_ftp_general_connection_error"),
										inputLine.substring(5)));
						status = -1;
					} else if (inputLine.startsWith("faex:")) {
						logger.error(MessageFormat.format(
								bundle.getString("ftp_connection_warn"),
								inputLine.substring(5)));
						// An faex line sets status to 0 rather than -1, although it is logged as
						// an error.
						status = 0;
					} else if (inputLine.startsWith("ioex:")) {
						logger.error(MessageFormat
								.format(bundle
										.getString("xroute_ftp_general_connection_error"),
										inputLine.substring(5)));
						status = -1;
					} else if (inputLine.startsWith("alle:")) {
						logger.error(MessageFormat
								.format(bundle
										.getString("xroute_ftp_general_connection_error"),
										inputLine.substring(5)));
						status = -1;
					} else {
						// A line with an unknown prefix is treated like a connection error, and
						// its text after the first five characters is logged.
						logger.error(MessageFormat
								.format(bundle
										.getString("xroute_ftp_general_connection_error"),
										inputLine.substring(5)));
						status = -1;
					}
				}
				in.close();
				connection.disconnect();
			}
			// Without a posi reply containing 1 on some attempt, the run fails even if no error
			// line came. An error status set by an earlier attempt is kept, so a later success
			// still returns -1.
			if (!done) {
				status = -1;
				return status;
			}
			if (status == -1){
				return status;
			}
		} catch (X4ConfigurationException ce) {
			// An X4ConfigurationException from any step in the try block is logged without its
			// stack trace and ends the run with -1.
			logger.error(bundle.getString("xroute_ftp_servlet_connection_failed"));
			status = -1;
			return status;
		} catch (Exception e) {
			logger.error(MessageFormat.format(bundle.getString("xroute_xrouteftp_failed"),
							"rename", e.getMessage()), e);
			status = -1;
			return status;
		}

		logger.debug("file rename complete.");
		logger.debug("iXroute rename successfull.");

		// On success the status is whatever the reply lines left: 0 after an faex line, otherwise
		// the value held before the call.
		return status;
	}
	
	public int getStatus() {
		return status;
	}	

	/**
	 * String.valueOf lets null and non-string values, such as a numeric port, be encoded as their
	 * text form.
	 */
	private static String encode(Object value)
			throws UnsupportedEncodingException {
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}

}
