/*
 * Removes a remote directory through an HTTP call to the SFTP servlet's rmdir path, one Command
 * object per request. execute builds SFTPparameters from the map, then rmdir sends one request per
 * trial and reads tagged reply lines into status. After any rmdir outcome execute returns null, so
 * the result is visible only through getStatus. Unlike file deletion, the request always carries
 * remoteFile plus a recursive flag taken from getDelete(), and sends no filter or max. The reply
 * "stat:10" gets its own failure branch.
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

public class DirectoryDeleteCommand implements Command {
	private static final Logger logger = Logger.getLogger(DirectoryDeleteCommand.class);
	private static final ResourceBundle bundle = ResourceBundle
			.getInstance("de/lanritro/integration/general_bundle");
	/**
	 * Holds 1 (ok), 0 (nothing matched) or -1 (failed). It starts at 1, so an instance that never
	 * ran reports success.
	 */
	private int status = 1;
	/**
	 * Not reassigned anywhere in this class, so each request sends debug=false.
	 */
	private boolean DEBUG = false; 

	public X4Document execute(Map parameter) {
		
		SFTPparameters params = null;		
		
		//init parameters
		try {
			params = new SFTPparameters(parameter);
		} catch (MissingParameterException mpe) {
			// Only a message equal to webPort as a whole, not one merely containing it, is
			// downgraded to a warning with the exception attached.
			if (mpe.getMessage().matches("webPort")){
				logger.warn(bundle.getString("general_webcontainerurl_not_set"),
						mpe);
			} else {
				logger.error(MessageFormat.format(bundle
						.getString("general_action_missing_parameter"),
						MDC.getActionLabel(), mpe.getMessage()));
			}
			// Each parameter failure leaves status at -1 and returns the exception text as a UTF-8
			// X4Document, which is execute's only non-null result.
			status = -1;
			return X4DocumentFactory.createX4Document(mpe.toString(),
					"UTF-8", null);
		} catch (Exception e) {
			logger.error(bundle.getString("general_param_init_error"), e);
			status = -1;
			return X4DocumentFactory.createX4Document(e.toString(),
					"UTF-8", null);
		}

		//delete directory
		status = rmdir(params);

		// The directory result is not returned here. Callers read it through getStatus.
		return null;
		
		}
	

	private int rmdir(SFTPparameters params){

		// Calls the SFTP servlet to delete the directory and evaluates the
		// status lines of its reply, retrying up to getTrialNr() times.

		try {
			boolean done = false;
                        
			// A trial count of zero or less skips the loop, leaves done false and yields -1.
			for (int startNr = 0; startNr < params.getTrialNr(); startNr++) {
				// Logging
				if (startNr > 0) {
					// Logs the one-based attempt number, so startNr 2 is reported as trial 3.
					int temp_nr = startNr + 1;
					logger.warn(MessageFormat.format(bundle
							.getString("xroute_trying_delete"),String.valueOf(temp_nr)));
				}
				// remoteFile is appended without a null check, so a null name is sent as the text
				// "null". recursive is concatenated as getDelete() returns it, without encode.
				String str_url = params.getWebPort() + "/" + Keywords.INSTANCENAME
						+ "/SFTP/sftprmdir"
						+ "?host=" + encode(params.getHost()) 
						+ "&port=" + params.getPort() 
						+ "&login=" + encode(params.getLogin()) 
						+ "&password=" + encode(params.getPassword()) 
						+ (params.getUserID() == null ? "" : "&userid=" + encode(params.getUserID())) 
						+ (params.getPrivateKey() == null ? "" : "&privatekey=" + encode(params.getPrivateKey())) 
						+ "&dir=" + encode(params.getDir()) 
						+ "&remoteFile=" + encode(params.getRemoteFileName())
						+ "&timeout=" + params.getTimeout()
						+ "&debug=" + DEBUG 
						+ "&trialNr=" + startNr 
						+ "&time_delay=" + params.getTime_delay() 
						+ "&recursive=" + params.getDelete();

				
				// Encoded values hold no spaces, since URLEncoder writes them as '+', so only
				// spaces in the unencoded parts are touched.
				str_url = XrouteSFTP.replaceWith(str_url, " ", "%20");

				logger.debug("starting rmdir ...");
				
				HttpURLConnection connection = HttpURLConnectionFactory
				.createConnection(str_url, true);
				
				BufferedReader in = new BufferedReader(new InputStreamReader(
						connection.getInputStream()));
				String inputLine = "";
				// Reading continues through the whole reply, even after error tags set -1. Only
				// stat:2 and stat:10 leave early.
				while ((inputLine = in.readLine()) != null) {
					logger.debug(inputLine);
					if (inputLine.startsWith("file:"))
						logger.debug(inputLine.substring(5));
					else if (inputLine.startsWith("posi:")) {
						String strPosition = inputLine.substring(5);
						// The first digit found among 9 down to 3 selects the warning, so
						// "posi:31" logs the warning for 3 and does not set done. Only text
						// without 3 to 9 but containing 1 counts as success.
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
									.getString("xroute_time_exceded4"),
									MDC.getActionLabel()));
						}else if (strPosition.indexOf(String.valueOf(5)) != -1){
							logger.warn(MessageFormat.format(bundle
									.getString("xroute_time_exceded5"),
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
							// Forcing startNr to the trial limit stops further attempts once this
							// reply is finished.
							done = true;
						}
					} else if (inputLine.startsWith("stat:")) {
						String strStatus = inputLine.substring(5);
						// Branches are tried in the order "-1", "2", "10", and each is a substring
						// search. So "stat:12" takes the "2" branch, and only text holding "10"
						// without "-1" or "2" reaches the last branch.
						if (strStatus.indexOf(String.valueOf(-1)) != -1)
							status = -1;
						else if (strStatus.indexOf(String.valueOf(2)) != -1) {
							// The early returns close the reader and connection themselves,
							// because they skip the close after the while loop.
							in.close();	
							connection.disconnect();
							logger.warn(MessageFormat.format(bundle
									.getString("xroute_no_file_dir_filter"),
									MDC.getActionLabel(), params
											.getFilter()));
							status = 0;
							return status;
						} else if (strStatus.indexOf(String.valueOf(10)) != -1) {
							in.close();	
							connection.disconnect();					
							// "stat:10" ends the call at once with -1, logging the remote file
							// name, without trying further attempts.
							logger.error(MessageFormat.format(bundle
									.getString("xroute_ftp_dir_not_empty"),
									params.getRemoteFileName()));
							status = -1;
							return status;
						} 
					} else if (inputLine.startsWith("ftpe:")) {
						// ftpe, ioex and alle lines log the text after their tag and set -1 but
						// keep reading.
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
						// An unrecognised or empty line is logged as unexpected and marks failure.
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
			// status is never reset between attempts, so an error line from an earlier trial keeps
			// the result at -1 even if a later trial reports success.
			if (!done) 
			{
				status = -1;
				return status;
			}
			else if (status == -1)
			{
				return status;
			}
		} catch (X4ConfigurationException ce) {
			logger.error(bundle
					.getString("xroute_ftp_servlet_connection_failed"));
			status = -1;
			return status;
		} catch (IOException e) {
			// UnsupportedEncodingException from encode is an IOException and is reported here
			// under the "rmdir" label.
			logger.error(MessageFormat.format(bundle
					.getString("xroute_xrouteftp_failed"), "rmdir", e
					.getMessage()), e);
			status = -1;
			return status;
		} catch (Exception e) {
			logger.error(MessageFormat.format(bundle
					.getString("xroute_xrouteftp_failed"), "rmdir", e
					.getMessage()), e);
			status = -1;
			return status;
		}
		logger.debug("file delete complete.");
		logger.debug("iXroute delete successfull.");
		// This point needs done set and no -1. Because 0 always returns immediately, status is 1
		// here.
		return status;
	}
	
	private static String encode(Object value) throws UnsupportedEncodingException {
		// Encodes String.valueOf(value) with UTF-8 form encoding, turning null into "null" and
		// spaces into '+'.
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}
	
	public int getStatus() {
		return status;
	}
	
}
