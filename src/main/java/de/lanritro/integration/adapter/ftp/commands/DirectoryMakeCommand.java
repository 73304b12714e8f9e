/*
 * Creates a directory on an FTP server by calling an HTTP endpoint of the web container, which
 * does the FTP work and replies in prefixed text lines. execute builds FTPparameters from the map,
 * returns an X4Document with the error text if that fails, and otherwise hands off to mkdir and
 * returns null. mkdir repeats the request up to the configured number of trials, reads each reply
 * line and records the result in the status field. Callers learn the outcome by calling getStatus
 * after execute.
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
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.text.MessageFormat;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * make directory command.
 */
public class DirectoryMakeCommand implements Command {
	
	private static final Logger logger =  Logger.getLogger(DirectoryMakeCommand.class);
	private static final ResourceBundle bundle = ResourceBundle.getInstance("de/lanritro/integration/general_bundle");
	
	/**
	 * Starts at 1. Errors set it to -1 and warnings such as an existing directory set it to 0, so
	 * a run with neither leaves it at 1.
	 */
	private int status = 1;
	
	/**
	 * Sent as the debug query value on every request. Nothing in this class changes it.
	 */
	private boolean DEBUG = false;
	
	public X4Document execute(Map params) {
		FTPparameters ftpParams = null;
		try {
			ftpParams = new FTPparameters(params);
			
		} catch(MissingParameterException mpe) {
			// String.matches needs the whole message to match, so only a message that is exactly
			// "webPort" takes the warning branch.
			if (mpe.getMessage().matches("webPort")) {
				logger.warn(bundle.getString("general_webcontainerurl_not_set"), mpe);
			} else {	
				logger.error(MessageFormat.format(bundle.getString("general_action_missing_parameter"), MDC.getActionLabel(), mpe.getMessage()));
			}
			status = -1;
			// Parameter failures return a document holding the exception text. The normal path
			// returns null instead.
			return X4DocumentFactory.createX4Document(mpe.toString(), "UTF-8", null);
		} catch(Exception ex) {
			 logger.error(bundle.getString("general_param_init_error"), ex);
			 status = -1;
			 return X4DocumentFactory.createX4Document(ex.toString(), "UTF-8", null);
		}
		
		mkdir(ftpParams);
		
		return null;
	}
	
	/**
	 * The function tries to create a directory.
	 */
	private void mkdir(FTPparameters ftpParams) {
		HttpURLConnection connection = null;
		BufferedReader in = null;
		try {
			logger.debug("Preparing FTP client");
			
			// The remote file name is sent as newDirName, and its absence is reported as the
			// missing parameter "documentname".
			if (ftpParams.getRemoteFileName() == null || ftpParams.getRemoteFileName().length() == 0) {
				logger.error(MessageFormat.format(bundle.getString("general_action_missing_parameter"), MDC.getActionLabel(), "documentname"));
				status = -1;
				return;
			}
		} catch(Exception ex) {
			logger.error(bundle.getString("general_param_init_error"), ex);
			status = -1;
			return;
		}
		
		try {
			// Stays true until a reply carries a "posi:" line containing 1. With getTrialNr 3, at
			// most three requests are sent with trialNr 0, 1 and 2, and the second logs attempt
			// number 2.
			boolean notDeleted = true;
			for(int nrTrials = 0; nrTrials < ftpParams.getTrialNr() && notDeleted; nrTrials++) {
				if (nrTrials > 0) {
					int temp_nr = nrTrials + 1;
					logger.warn(MessageFormat.format(bundle.getString("xroute_trying_delete"), String.valueOf(temp_nr)));
				}
				String str_url = ftpParams.getWebPort()
								+ "/"
								+ Keywords.INSTANCENAME 
								+ "/FTP/"
									+ "ftpmkdir"
										+ "?host="
											+ ftpParams.getHost()
												+ "&port="
													+ ftpParams.getPort()
														+ "&login="
															+ ftpParams.getLogin()
																+ "&password="
																	+ ftpParams.getPassword()
																		+ "&dir="
																			+ ftpParams.getDir()
																				+ "&mode="
																					+ ftpParams.getMode()
																						+ "&timeout="
																							+ ftpParams.getTimeout()
																								+ "&newDirName="
																									+ ftpParams.getRemoteFileName()
																										+ "&debug="
																											+ DEBUG
																												+ "&trialNr="
																													+ nrTrials
																														+ "&time_delay="
																															+ ftpParams.getTime_delay();
				// Only spaces are passed for replacement. All other values go into the URL exactly
				// as they were concatenated.
				str_url = XrouteFTP.replaceWith(str_url, " ", "%20");
				logger.debug("starting mkdir ...");
				connection = HttpURLConnectionFactory.createConnection(str_url, true);
				in = new BufferedReader(
						new InputStreamReader(
								       connection.getInputStream()));
				
				String inputLine = "";
				
				// Each reply line is handled by its prefix. The file, time and size lines are only
				// logged.
				while ((inputLine = in.readLine()) != null) {
					logger.debug(inputLine);
					if (inputLine.startsWith("file:")) {
						logger.debug(inputLine.substring(5));
					} else if (inputLine.startsWith("totalConnectionTime:")) {
						logger.debug("Total FTP connection time: " + inputLine.substring("totalConnectionTime:".length()) + " ms.");
					} else if (inputLine.startsWith("transferConnectionTime:")) {
						logger.debug("File transfer connection time: " + inputLine.substring("transferConnectionTime:".length()) + " ms.");
					} else if (inputLine.startsWith("transferedFileSize:")) {
						logger.debug("File size: " + inputLine.substring("transferedFileSize:".length()) + " bytes.");
					} else if (inputLine.startsWith("posi:")) {
						String strPosition = inputLine.substring(5);
						// The digits are tested from 9 down to 3 and the first one found wins, so
						// "posi:93" logs the first timeout message. 1 is tested last, so a value
						// holding both 3 and 1 does not count as done.
						if (strPosition.indexOf(String.valueOf(9)) != -1) {
							logger.warn(MessageFormat.format(bundle.getString("xroute_time_exceded"), MDC.getActionLabel()));
						} else if (strPosition.indexOf(String.valueOf(8)) != -1) {
							logger.warn(MessageFormat.format(bundle.getString("xroute_time_exceded2"), MDC.getActionLabel()));
						} else if (strPosition.indexOf(String.valueOf(7)) != -1) {
							logger.warn(MessageFormat.format(bundle.getString("xroute_time_exceded3"), MDC.getActionLabel()));
						} else if (strPosition.indexOf(String.valueOf(6)) != -1) {
							logger.warn(MessageFormat.format(bundle.getString("xroute_time_exceded4"), MDC.getActionLabel()));
						} else if (strPosition.indexOf(String.valueOf(5)) != -1) {
							logger.warn(MessageFormat.format(bundle.getString("xroute_time_exceded5"), MDC.getActionLabel()));
						} else if (strPosition.indexOf(String.valueOf(4)) != -1) {
							logger.warn(MessageFormat.format(bundle.getString("xroute_time_exceded6"), MDC.getActionLabel()));
						} else if (strPosition.indexOf(String.valueOf(3)) != -1) {
							logger.warn(MessageFormat.format(bundle.getString("xroute_time_exceded7"), MDC.getActionLabel()));
						} else if (strPosition.indexOf(String.valueOf(1)) != -1) {
							//done
							nrTrials = ftpParams.getTrialNr();
							// Together with nrTrials set to the trial count, this ends the for
							// loop once the current reply is read.
							notDeleted = false;								
						}
					} else if (inputLine.startsWith("stat:")) {
						String strStatus = inputLine.substring(5);
						// These are substring tests, so "stat:-1" marks failure. "stat:2" ends the
						// whole command at once with status 0.
						if (strStatus.indexOf(String.valueOf(-1)) != -1) {
							status = -1;
						} else if (strStatus.indexOf(String.valueOf(2)) != -1) {
							// Closed here because the return below skips the close after the read
							// loop.
							in.close();
							connection.disconnect();
							logger.warn(MessageFormat.format(bundle.getString("xroute_no_file_dir_filter"), MDC.getActionLabel(), ftpParams.getFilter()));
							status = 0;
							return;
						}
					} else if (inputLine.startsWith("ftpe:")) {
						logger.error(MessageFormat.format(bundle.getString("xroute_ftp_general_connection_error"), inputLine.substring(5)));
						status = -1;
					} else if (inputLine.startsWith("faex:")) {
						logger.warn(MessageFormat.format(bundle.getString("xroute_ftp_dir_exists"), inputLine.substring(5)));
						// An existing directory is only a warning. Retries still end only on a
						// "posi:" success line.
						status = 0;
					} else if (inputLine.startsWith("ioex:")) {
						logger.error(MessageFormat.format(bundle.getString("xroute_ftp_general_connection_error"), inputLine.substring(5)));
						status = -1;
					} else if (inputLine.startsWith("alle:")) {
						logger.error(MessageFormat.format(bundle.getString("xroute_ftp_general_connection_error"), inputLine.substring(5)));
						status = -1;
					} else {
						//Error case
						logger.error(MessageFormat.format(bundle.getString("xroute_ftp_general_connection_error"), "Unexpected: " + inputLine));
						// Any unknown line counts as an error, but reading goes on until the
						// stream ends.
						status = -1;
					}
				}
				in.close();
				connection.disconnect();
			}
			// no trial reported success
			if (notDeleted) {
				// If no trial reported success, the command fails even when an earlier line had
				// set status to 0.
				status = -1;
				return;
			}
			// status is not reset between trials, so an error line from any trial suppresses the
			// success log.
			if (status == -1) {
				return;
			}
		} catch (X4ConfigurationException ce) {
			// Only the message is logged here, without the exception itself.
			logger.error(bundle.getString("xroute_ftp_servlet_connection_failed"));
			status = -1;
			return;
		} catch (IOException ioex) {
			logger.error(MessageFormat.format(bundle.getString("xroute_xrouteftp_failed"), "mkdir", ioex.getMessage()), ioex);
			status = -1;
			return;
		} catch (Exception e) {
			logger.error(MessageFormat.format(bundle.getString("xroute_xrouteftp_failed"), "mkdir", e.getMessage()), e);
			status = -1;
			return;
		}
		
		logger.debug("Directory " + ftpParams.getRemoteFileName() + " successfully created.");
	}	
	
	/**
	 * Read after execute. It returns -1 for failure, 0 for a warning outcome, and otherwise the
	 * starting value 1.
	 */
	public int getStatus() {
		return status;
	}
}
