/*
 * Runs an SFTP upload step by asking a web container to carry out the transfer over HTTP, then
 * reading its reply. execute builds SFTPparameters from the parameter map and hands them to send.
 * send works in one of two modes. In "modules" mode, each in-memory document is written to a temp
 * file and uploaded through doSendFromWrf. Otherwise every file in a local directory that matches
 * a filter is sent through the multi-send endpoint. Every outcome is recorded in the status field,
 * so callers read getStatus after execute to learn whether the returned document means success.
 */
package de.lanritro.integration.adapter.sftp.commands;

import de.lanritro.integration.adapter.HttpURLConnectionFactory;
import de.lanritro.integration.adapter.XrouteSFTP;
import de.lanritro.integration.adapter.exceptions.MissingParameterException;
import de.lanritro.integration.adapter.routeutil.Globber;
import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.server.Keywords;
import de.lanritro.integration.util.config.X4ConfigurationException;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class SendCommand implements Command {
	private static final Logger logger = Logger.getLogger(SendCommand.class);
	private static final ResourceBundle bundle = ResourceBundle.getInstance("de/lanritro/integration/general_bundle");
	/*
	 * -1 For error (abort processing and catch to root)
	 * 0 For no data available (no error but no action)
	 * 1 Do action (do normal further processing)
	 */
	private int status = 1;
	/**
	 * Nothing in this class sets this, so every request URL carries debug=false.
	 */
	private boolean DEBUG = false;

	/**
	 * A parameter error never reaches send; instead the exception text is returned as a UTF-8
	 * document with status -1. On the normal path the result is whatever send returns, which can
	 * be null even on success.
	 */
	public X4Document execute(Map parameters) {
		X4Document output = null;
		SFTPparameters sftpParams = null;
		try {
			sftpParams = new SFTPparameters(parameters);
		} catch (MissingParameterException mpe) {
			// String.matches needs the whole message to equal "webPort", so a longer message
			// mentioning webPort takes the error branch instead.
			if (mpe.getMessage().matches("webPort"))
				logger.warn(bundle.getString("general_webcontainerurl_not_set"), mpe);
			else
				logger.error(	MessageFormat.format(	bundle.getString("general_action_missing_parameter"),
														MDC.getActionLabel(),
														mpe.getMessage()
														));
			status = -1;
			return X4DocumentFactory.createX4Document(mpe.toString(), "UTF-8", null);
		} catch (Exception e) {
			logger.error(bundle.getString("general_param_init_error"), e);
			status = -1;
			return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
		}

		// When send returns, status already holds -1, 0 or 1 for this call.
		output = send(sftpParams);

		return output;
	}

	/**
	 * Returns the input document, or the last one handled, in modules mode. In directory mode
	 * inputDoc is never assigned, so this method returns null there even when the upload succeeds.
	 */
	private X4Document send(SFTPparameters params) {
		String tmpID;
		String localFileName = "";
		X4Document inputDoc = null;
		String input_type = params.getInput_type();
		// Temp files are named by joining this directory with a generated ID with no separator
		// added, so the directory value is expected to end with its own separator.
		String tempDir = XrouteSFTP.getTmpDir();
		if (tempDir == null) {
			logger.error(MessageFormat.format(bundle.getString("general_missing_parameter"),
					"send",
					"x4.temporaryDir"
					));
			status = -1;
			return inputDoc;
		}

		// Any input_type other than "modules" takes the directory branch below.
		if (input_type.equals("modules")) {

			if (params.getInput() != null) {
				if (params.getInput() instanceof X4Document) {
					inputDoc = (X4Document) params.getInput();
					try {
						tmpID = XrouteSFTP.getTmpID();
						localFileName = tempDir + tmpID;
						// The file's existence is checked as well as the returned flag; either
						// failing stops the send with status -1.
						boolean created = XrouteSFTP.createTMP(localFileName, inputDoc);
						if (!created || !(new File(localFileName)).exists()) {
							logger.error(MessageFormat.format(bundle.getString("general_missing_parameter"),
									"send",
									"file"
									));
							status = -1;
							return inputDoc;
						} else {
							// With no remote name given, a unique name is made from "ixcon" plus
							// the current millisecond count, for example "ixcon" followed by
							// thirteen digits.
							String renameFileID = params.getRemoteFileName();
							if (renameFileID == null || renameFileID.isEmpty()) {
								Date dt = new Date();
								renameFileID = "ixcon" + String.valueOf(dt.getTime());
							}
							// The temp file is deleted whether the upload returned 1 or -1. If
							// doSendFromWrf throws, the catch blocks below run and this deletion
							// is skipped. On -1, status has already been set to -1 inside
							// doSendFromWrf.
							int tmpVal = doSendFromWrf(localFileName, renameFileID, params);
							XrouteSFTP.deleteTMP(localFileName);
							if (tmpVal == -1) {
								return inputDoc;
							}
						}
					} catch (X4ConfigurationException ce) {
						logger.error(bundle.getString("xroute_ftp_servlet_connection_failed"));
						status = -1;
						return inputDoc;
					} catch (IOException e) {
						logger.error(	MessageFormat.format(	bundle.getString("xroute_xrouteftp_failed"),
																"send",
																e.getMessage()
																), e);
						status = -1;
						return inputDoc;
					} catch (Exception e) {
						logger.error(	MessageFormat.format(	bundle.getString("xroute_xrouteftp_failed"),
																"send",
																e.getMessage()
																), e);
						status = -1;
						return inputDoc;
					}
				} else if (params.getInput() instanceof List) {
					try {
						// Every element is cast to X4Document. An element of another type throws
						// outside the inner try, so the outer catch sets status -1 and returns the
						// previous document.
						List listFiles = (List) params.getInput();
						Iterator filesIterator = listFiles.iterator();
						inputDoc = null;
						String renameFileID = params.getRemoteFileName();
						if (renameFileID == null || renameFileID.isEmpty()) {
							Date dt = new Date();
							renameFileID = "ixcon" + String.valueOf(dt.getTime());
						}
						String next_file = null;
						while (filesIterator.hasNext()) {
							inputDoc = (X4Document) filesIterator.next();
							try {
								tmpID = XrouteSFTP.getTmpID();
								next_file = tempDir + tmpID;
								boolean created = XrouteSFTP.createTMP(next_file, inputDoc);
								// Builds a semicolon-joined list. For temp names "/t/a" and
								// "/t/b", localFileName becomes "/t/a;/t/b;". The whole string is
								// passed to the container as one localFileName value.
								if (created && (new File(next_file)).exists()) {
									if (next_file.length() > 0)
										next_file += ";";
									localFileName += next_file;
								} else {
									logger.error(MessageFormat.format(	bundle.getString("general_missing_parameter"),
											"send",
											"x4.temporaryDir"
											));
									// A failed temp file sets status -1, but the loop moves on and
									// the remaining files are still sent. A later successful
									// upload does not reset status, so it stays -1.
									status = -1;
								}
							} catch (Exception e) {
								logger.error(	MessageFormat.format(	bundle.getString("xroute_xrouteftp_failed"),
																		"send",
																		e.getMessage()
																		), e);
							}
						}
						// If no temp file was created, localFileName is still "" and the upload
						// request is sent with an empty file list.
						int tmpVal = doSendFromWrf(localFileName, renameFileID, params);
						XrouteSFTP.deleteTMP(localFileName);
						if (tmpVal == -1) {
							return inputDoc;
						}
					} catch (X4ConfigurationException ce) {
						logger.error(bundle.getString("xroute_ftp_servlet_connection_failed"));
						status = -1;
						return null;
					} catch (IOException e) {
						logger.error(	MessageFormat.format(	bundle.getString("xroute_xrouteftp_failed"),
																"send",
																e.getMessage()
																), e);
						status = -1;
						return inputDoc;
					} catch (Exception e) {
						logger.error(	MessageFormat.format(	bundle.getString("xroute_xrouteftp_failed"),
																"send",
																e.getMessage()
																), e);
						status = -1;
						return inputDoc;
					}
				}
			} else {
				// Null input sets status -1 but does not return. Execution falls through to the
				// end, which logs completion and returns null.
				logger.error(MessageFormat.format(	bundle.getString("general_missing_parameter"),
													"send",
													"input"
													));
				status = -1;
			}

		} else {

			String mainPath = null;
			boolean at_least_one = false;
			try {
				// If UTF-8 were unsupported, the deprecated single-argument decode is used
				// instead, which relies on the platform default charset.
				mainPath = URLDecoder.decode(params.getLocalDir(), "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				mainPath = URLDecoder.decode(params.getLocalDir());
			}
			if (mainPath == null) {
				logger.error(MessageFormat.format(	bundle.getString("general_action_missing_parameter"),
													MDC.getActionLabel(),
													"lokalDir"
													));
				status = -1;
				return inputDoc;
			}
			String filter = null;
			try {
				filter = URLDecoder.decode(params.getFilter(), "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				filter = URLDecoder.decode(params.getFilter());
			}
			File localDir = new File(mainPath);
			File[] fileList = localDir.listFiles();
			Globber glob = new Globber();
			// An unreadable or missing directory gives a null listing. max is set to 0, no file
			// can match, and the method returns below with status 0.
			if (fileList == null) {
				params.setMax(0);
			}
			// The filter may hold several globs separated by ";". For example, with "*.xml;*.txt",
			// finding one file for either pattern is enough to set at_least_one. The files
			// themselves are not collected here; the container applies the same filter again.
			StringTokenizer stk = new StringTokenizer(filter, ";");
			while (stk.hasMoreTokens()) {
				glob.setMatchSpec(stk.nextToken());
				if (fileList != null)
					for (int i = 0; i < fileList.length; i++) {
						if (fileList[i].isFile()) {
							String fileName = fileList[i].getName();
							if (glob.isFileMatched(fileName)) {
								at_least_one = true;
							}
						}
					}
			}
			// Status 0 means there is nothing to send, which is not counted as an error.
			if (!at_least_one) {
				logger.warn(MessageFormat.format(	bundle.getString("xroute_no_file_dir_filter"),
													MDC.getActionLabel(),
													filter
													));
				status = 0;
				return inputDoc;
			}

			try {
				boolean done = false;
				// The loop ends early only when a "posi:" reply sets done. Adding trialNr to
				// startNr pushes it past the limit once the current connection is closed.
				for (int startNr = 0; startNr < params.getTrialNr(); startNr++) {
					if (startNr > 0) {
						int temp_nr = startNr + 1;
						logger.warn(MessageFormat.format(	bundle.getString("xroute_trying_transfer"),
															String.valueOf(temp_nr)
															));
					}
					// Resets the result at the start of each attempt, so an error line from an
					// earlier try does not fail a later one.
					status = 1;
					// Here renameFileID is left empty and remoteFileName is passed. doSendFromWrf
					// does the reverse.
					String str_url = params.getWebPort() + "/" +
							Keywords.INSTANCENAME +
							"/SFTP/sftpmultisend" +
							"?host=" + params.getHost() +
							"&port=" + params.getPort() +
							"&login=" + params.getLogin() +
							"&password=" + params.getPassword() +
							((params.getUserID() == null) ? "" : ("&userid=" + params.getUserID())) +
							((params.getPrivateKey() == null) ? "" : ("&privatekey=" + params.getPrivateKey())) +
							"&dir=" + params.getDir() +
							"&timeout=" + params.getTimeout() +
							"&localFileName=" + localFileName +
							"&remoteFileName=" + params.getRemoteFileName() +
							"&renameFileID=" +
							"&debug=" + DEBUG +
							"&trialNr=" + startNr +
							"&time_delay=" + params.getTime_delay() +
							"&localDir=" + params.getLocalDir() +
							"&filter=" + params.getFilter() +
							"&max=" + params.getMax() +
							"&delete=" + params.getDelete();
					// Only spaces are escaped; every other query value is appended as given.
					str_url = XrouteSFTP.replaceWith(str_url, " ", "%20");
					logger.debug("starting upload ...");

					// The reply is read one line at a time. Each line begins with a five-character
					// tag, and substring(5) strips that tag before the value is checked.
					HttpURLConnection connection = HttpURLConnectionFactory.createConnection(str_url, true);
					BufferedReader in = new BufferedReader(new InputStreamReader(
							connection.getInputStream()));
					String inputLine = "";
					while ((inputLine = in.readLine()) != null) {
						logger.debug(inputLine);
						if (inputLine.startsWith("file:")) {
							logger.debug(inputLine.substring(5));
						} else if (inputLine.startsWith("posi:")) {
							String strPosition = inputLine.substring(5);
							// Each check looks for a single digit anywhere in the value, from 9
							// down to 3, and the first match wins. For example, "posi:19" matches
							// 9 and logs the first timeout message, without marking the transfer
							// done. Only a value with a 1 and none of 3 through 9 sets done. Other
							// values, such as "2", change nothing.
							if (strPosition.indexOf(String.valueOf(9)) != -1) {
								logger.warn(MessageFormat.format(	bundle.getString("xroute_time_exceded"),
																	MDC.getActionLabel()
																	));
							} else if (strPosition.indexOf(String.valueOf(8)) != -1) {
								logger.warn(MessageFormat.format(	bundle.getString("xroute_time_exceded2"),
																	MDC.getActionLabel()
																	));
							} else if (strPosition.indexOf(String.valueOf(7)) != -1) {
								logger.warn(MessageFormat.format(	bundle.getString("xroute_time_exceded3"),
																	MDC.getActionLabel()
																	));
							} else if (strPosition.indexOf(String.valueOf(6)) != -1) {
								logger.warn(MessageFormat.format(	bundle.getString("xroute_time_exceded4"),
																	MDC.getActionLabel()
																	));
							} else if (strPosition.indexOf(String.valueOf(5)) != -1) {
								logger.warn(MessageFormat.format(	bundle.getString("xroute_time_exceded5"),
																	MDC.getActionLabel()
																	));
							} else if (strPosition.indexOf(String.valueOf(4)) != -1) {
								logger.warn(MessageFormat.format(	bundle.getString("xroute_time_exceded6"),
																	MDC.getActionLabel()
																	));
							} else if (strPosition.indexOf(String.valueOf(3)) != -1) {
								logger.warn(MessageFormat.format(	bundle.getString("xroute_time_exceded7"),
																	MDC.getActionLabel()
																	));
							} else if (strPosition.indexOf(String.valueOf(1)) != -1) {
								startNr += params.getTrialNr();
								done = true;
							}
						} else if (inputLine.startsWith("stat:")) {
							String strStatus = inputLine.substring(5);
							// A "-1" marks failure but reading continues. A later "posi:" line can
							// still set done, and the check after the loop then returns null
							// because status is -1.
							if (strStatus.indexOf(String.valueOf(-1)) != -1) {
								// Setting an error state but continue to read lines (if any)
								status = -1;
							} else if (strStatus.indexOf(String.valueOf(2)) != -1) {
								// A value containing "2" means no matching file was found. The
								// stream is closed here and the method returns at once with status
								// 0, skipping the remaining attempts.
								in.close();
								connection.disconnect();
								logger.warn(MessageFormat.format(	bundle.getString("xroute_no_file_dir_filter"),
																	MDC.getActionLabel(),
																	filter
																	));
								status = 0;
								return null;
							}
						} else if (inputLine.startsWith("ftpe:")) {
							logger.error(MessageFormat.format(	bundle.getString("xroute_ftp_general_connection_error"),
																inputLine.substring(5)
																));
							status = -1;
						} else if (inputLine.startsWith("ioex:")) {
							logger.error(MessageFormat.format(	bundle.getString("xroute_ftp_general_connection_error"),
																inputLine.substring(5)
																));
							status = -1;
						} else if (inputLine.startsWith("alle:")) {
							logger.error(MessageFormat.format(	bundle.getString("xroute_ftp_general_connection_error"),
																inputLine.substring(5)
																));
							status = -1;
						} else {
							// Any unrecognised line also counts as a failure for this attempt.
							logger.error(MessageFormat.format(	bundle.getString("xroute_ftp_general_connection_error"),
																"Unexpected: " + inputLine
																));
							status = -1;
						}
					}
					in.close();
					connection.disconnect();
				}
				// When every attempt has run without a completing "posi:" line, the step fails
				// with status -1.
				if (!done) {
					status = -1;
					return null;
				} else {
					if (status == -1)
						return null;
				}
			} catch (X4ConfigurationException ce) {
				logger.error(bundle.getString("xroute_ftp_servlet_connection_failed"));
				status = -1;
				return null;
			} catch (IOException e) {
				logger.error(	MessageFormat.format(	bundle.getString("xroute_xrouteftp_failed"),
														"send",
														e.getMessage()
														), e);
				status = -1;
				return null;
			} catch (Exception e) {
				logger.error(	MessageFormat.format(	bundle.getString("xroute_xrouteftp_failed"),
														"send",
														e.getMessage()
														), e);
				status = -1;
				return null;
			}

		}
		// Reached after a successful send in either mode, and also after the modules cases that do
		// not return early.
		logger.debug("file upload complete.");
		logger.debug("iXroute send successfull.");
		return inputDoc;
	}

	/**
	 * Sends one temp file, or a semicolon-joined list of them, through the single-send endpoint.
	 * It returns 1 for success and -1 for failure, and sets status only on failure. Exceptions are
	 * passed to the caller.
	 */
	private int doSendFromWrf(	String localFileName,
								String renameFileID,
								SFTPparameters sftpParams) throws Exception {
		logger.debug("sending to file:" + renameFileID + "...");
		// With trialNr 3, failures at startNr 0 and 1 just lead to another request. Only a failure
		// at startNr 2 is logged and returns -1. With trialNr 0 or less, no request is made and
		// the method returns 1.
		for (int startNr = 0; startNr < sftpParams.getTrialNr(); startNr++) {
			if (startNr > 0) {
				int temp_nr = startNr + 1;
				logger.warn(MessageFormat.format(	bundle.getString("xroute_trying_transfer"),
													String.valueOf(temp_nr)
													));
			}
			String str_url = sftpParams.getWebPort() + "/" +
					Keywords.INSTANCENAME +
					"/SFTP/sftpsend" +
					"?host=" + sftpParams.getHost() +
					"&port=" + sftpParams.getPort() +
					"&login=" + sftpParams.getLogin() +
					"&password=" + sftpParams.getPassword() +
					((sftpParams.getUserID() == null) ? "" : ("&userid=" + sftpParams.getUserID())) +
					((sftpParams.getPrivateKey() == null) ? "" : ("&privatekey=" + sftpParams.getPrivateKey())) +
					"&dir=" + sftpParams.getDir() +
					"&timeout=" + sftpParams.getTimeout() +
					"&localFileName=" + localFileName +
					"&remoteFileName=" +
					"&renameFileID=" + renameFileID +
					"&debug=" + DEBUG +
					"&trialNr=" + startNr +
					"&time_delay=" + sftpParams.getTime_delay();
			str_url = XrouteSFTP.replaceWith(str_url, " ", "%20");
			logger.debug("starting upload ...");
			HttpURLConnection connection = HttpURLConnectionFactory.createConnection(str_url, true);
			BufferedReader in = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));
			String inputLine = "";
			String line;
			// All response lines are joined with no separator, so a reply of "O" and "K" on two
			// lines still counts as "OK".
			while ((line = in.readLine()) != null) {
				inputLine += line;
			}

			logger.debug(inputLine);
			// The comparison ignores case; any other reply, including an empty one, is a failed
			// attempt.
			if (!inputLine.equalsIgnoreCase("OK")) {
				logger.debug("not ok!");
				in.close();
				connection.disconnect();
				int logID = 0;

				// True only on the last allowed attempt. Earlier failures fall through and the
				// loop tries again.
				if (startNr >= sftpParams.getTrialNr() - 1) {
					// A "log:" reply carries a message from the container; the four-character tag
					// is stripped before logging.
					if (inputLine.startsWith("log:")) {
						logger.error(MessageFormat.format(	bundle.getString("xroute_ftp_general_connection_error"),
																inputLine.substring(4)
																));
						status = -1;
						return -1;
					} else {
						try {
							// A reply that is not a number is logged as a failure under the "list"
							// label.
							logID = Integer.parseInt(inputLine);
						} catch (Exception nre) {
							logger.error(	MessageFormat.format(	bundle.getString("xroute_xrouteftp_failed"),
																	"list",
																	nre.getMessage()
																	), nre);
							status = -1;
							return -1;
						}

						// Codes 3 through 9 each log their own timeout warning. Any other number
						// logs nothing extra, but all of them still fail below.
						if (logID == 9) {
							logger.warn(MessageFormat.format(	bundle.getString("xroute_time_exceded"),
																MDC.getActionLabel()
																));

						}
						if (logID == 8) {
							logger.warn(MessageFormat.format(	bundle.getString("xroute_time_exceded2"),
																MDC.getActionLabel()
																));

						}
						if (logID == 7) {
							logger.warn(MessageFormat.format(	bundle.getString("xroute_time_exceded3"),
																MDC.getActionLabel()
																));

						}
						if (logID == 6) {
							logger.warn(MessageFormat.format(	bundle.getString("xroute_time_exceded4"),
																MDC.getActionLabel()
																));

						}
						if (logID == 5) {
							logger.warn(MessageFormat.format(	bundle.getString("xroute_time_exceded5"),
																MDC.getActionLabel()
																));

						}
						if (logID == 4) {
							logger.warn(MessageFormat.format(	bundle.getString("xroute_time_exceded6"),
																MDC.getActionLabel()
																));

						}
						if (logID == 3) {
							logger.warn(MessageFormat.format(	bundle.getString("xroute_time_exceded7"),
																MDC.getActionLabel()
																));

						}
						status = -1;
						return -1;
					}
				}
			} else {
				// Pushes startNr past trialNr so the loop stops after this connection is closed.
				startNr += sftpParams.getTrialNr();
			}
			in.close();
			connection.disconnect();
		}
		// Reached after an "OK" reply, or when no attempt was allowed.
		return 1;
	}

	/*
	 * (non-Javadoc)
	 * @see de.lanritro.integration.adapter.sftp.commands.Command#getStatus()
	 */
	public int getStatus() {
		// Reflects the most recent execute call: -1 error, 0 nothing to send, 1 success. Its value
		// is 1 before any call.
		return status;
	}
}
