/*
 * Fetches files from an SFTP server by having a servlet in the local web container do the transfer
 * over HTTP, then turns its plain-text reply into a status code and, in one mode, a document.
 * execute builds SFTPparameters from the raw parameter map and hands them to receive, which takes
 * one of two paths depending on the input type. For "modules" it calls the sftpreceive servlet
 * with a temporary local file path, then reads that file back into an X4Document and deletes it.
 * Any other input type calls sftpmultireceive with a local directory and builds no document. Both
 * paths retry up to the configured trial count and record the outcome in the status field, which
 * getStatus exposes.
 */
package de.lanritro.integration.adapter.sftp.commands;

import de.lanritro.integration.adapter.HttpURLConnectionFactory;
import de.lanritro.integration.adapter.XrouteSFTP;
import de.lanritro.integration.adapter.exceptions.MissingParameterException;
import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.server.Keywords;
import de.lanritro.integration.util.config.X4ConfigurationException;
import de.lanritro.integration.util.x4documents.MimeTypeUtils;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.text.MessageFormat;
import java.util.Map;

import org.apache.log4j.Logger;

public class ReceiveCommand implements Command {

	private static final Logger logger = Logger
			.getLogger(ReceiveCommand.class);

	private static final ResourceBundle bundle = ResourceBundle
			.getInstance("de/lanritro/integration/general_bundle");
	/**
	 * Outcome of the last execute call. It starts at 1, which the success paths leave unchanged; 0
	 * means nothing matched on the server and -1 means any failure.
	 */
	private int status = 1;
	/**
	 * Sent to the servlet as the debug query parameter; nothing in the class assigns it, so it is
	 * always false.
	 */
	private boolean DEBUG = false;

	public X4Document execute(Map parameters) {
		SFTPparameters sftpParams = null;

		try {
			sftpParams = new SFTPparameters(parameters);
		} catch (MissingParameterException mpe) {

			// String.matches needs the whole message to equal the regex, so only a message of
			// exactly webPort is logged as a missing web container URL warning; every other
			// missing parameter is logged as an error, and both end with status -1.
			if (mpe.getMessage().matches("webPort")) {
				logger.warn(bundle
						.getString("general_webcontainerurl_not_set"), mpe);
			} else {
				logger
						.error(MessageFormat
								.format(
										bundle
												.getString("general_action_missing_parameter"),
										MDC.getActionLabel(), mpe.getMessage()));
			}
			status = -1;
			// Parameter failures return a document holding the exception text instead of null,
			// alongside status -1.
			return X4DocumentFactory
					.createX4Document(mpe.toString(), "UTF-8", null);
		} catch (Exception e) {
			logger.error(bundle.getString("general_param_init_error"), e);
			status = -1;
			return X4DocumentFactory.createX4Document(e.toString(), "UTF-8",
					null);
		}

		return receive(sftpParams);
	}

	private X4Document receive(SFTPparameters params) {
		X4Document doc = null;
		String input_type = params.getInput_type();
		doc = null;
		// The temporary directory is the base of the path the downloaded content is read back
		// from, so without it the method stops with status -1 and a null document.
		String localFileName = XrouteSFTP.getTmpDir();

		if (localFileName == null) {
			logger.error(MessageFormat.format(bundle
					.getString("general_missing_parameter"), "receive",
					"x4.temporaryDir"));
			status = -1;
			return doc;
		}
		// A separator is appended only when missing, so /tmp and /tmp/ with temporary ID abc both
		// give /tmp/abc.
		if (!localFileName.endsWith(System.getProperty("file.separator")))
			localFileName += System.getProperty("file.separator");

		String tmpID = XrouteSFTP.getTmpID();
		localFileName += tmpID;
		if (input_type.equals("modules")) {
			try {
				// Each pass is one HTTP request with startNr sent as trialNr; passes after the
				// first log the 1-based attempt number, e.g. the second pass logs 2.
				for (int startNr = 0; startNr < params.getTrialNr(); startNr++) {
					if (startNr > 0) {
						int temp_nr = startNr + 1;
						logger.warn(MessageFormat.format(bundle
								.getString("xroute_trying_transfer"), String
								.valueOf(temp_nr)));
					}
					// Query values are joined without URL encoding; userid, privatekey and
					// remoteFile are left out when null, and localFileName is the same path the
					// content is read from after the loop.
					String str_url = params.getWebPort()
							+ "/" + Keywords.INSTANCENAME 
							+ "/SFTP/sftpreceive"
							+ "?host=" + params.getHost() 
							+ "&port=" + params.getPort()
							+ "&login=" + params.getLogin() 
							+ "&password=" + params.getPassword() 
							+ (params.getUserID() == null ? "" : "&userid=" + params.getUserID()) 
							+ (params.getPrivateKey() == null ? "" : "&privatekey=" + params.getPrivateKey()) 
							+ "&dir=" + params.getDir()
							+ "&timeout=" + params.getTimeout() 
							+ "&localFileName=" + localFileName 
							+ (params.getRemoteFileName() == null ? "" : "&remoteFile=" + params.getRemoteFileName()) 
							+ "&delete=" + params.getDelete()
							+ "&filter=" + params.getFilter() 
							+ "&debug=" + DEBUG 
							+ "&trialNr=" + startNr
							+ "&time_delay=" + params.getTime_delay();

					str_url = XrouteSFTP.replaceWith(str_url, " ", "%20");
					// Create an instance of HttpURLConnection.
					logger.debug("starting download ...");
					HttpURLConnection connection = HttpURLConnectionFactory
							.createConnection(str_url, true);
					// No charset is given to InputStreamReader, so the reply is decoded with the
					// platform default.
					BufferedReader in = new BufferedReader(
							new InputStreamReader(connection.getInputStream()));
					// Non-file lines are concatenated without separators, so a body of file:a.txt
					// followed by OK logs a.txt and leaves inputLine equal to OK.
					String inputLine = "";
					String line;
					while ((line = in.readLine()) != null)
						// lines starting with "file:" name a transferred file,
						// all other lines make up the servlet's result
						if (line.startsWith("file:"))
							logger.debug(line.substring(5));
						else
							inputLine += line;
					logger.debug(inputLine);
					// Any reply other than OK, compared ignoring case, is a failure; the
					// connection is closed here because several branches below return at once.
					if (!inputLine.equalsIgnoreCase("OK")) {
						logger.debug("not ok!");
						in.close();
						connection.disconnect();
						// something gone wrong
						int logID = 0;
						// A reply starting with log: carries an error text, logged without the
						// prefix, and ends the method with status -1 and no further attempts.
						if (inputLine.startsWith("log:")) {
							logger.error(MessageFormat.format(bundle
									.getString("xroute_ftp_general_connection_error"),
									inputLine.substring(4)));
							status = -1;
							return null;
						}
						try {
							// Otherwise the reply must be a number; anything unparsable, including
							// an empty reply, ends the method with status -1 without retrying.
							logID = Integer.parseInt(inputLine);
						} catch (Exception nre) {
							logger.error(MessageFormat.format(bundle
									.getString("xroute_xrouteftp_failed"),
									"receive", nre.getMessage()), nre);
							status = -1;
							return null;
						}
						// Codes 9 down to 3 each log their own timeout warning and fall through to
						// the last-trial check, so they are retried; other numbers except 2 are
						// retried without a warning.
						if (logID == 9)
							logger.warn(MessageFormat.format(bundle
									.getString("xroute_time_exceded"), MDC
									.getActionLabel()));
						if (logID == 8)
							logger.warn(MessageFormat.format(bundle
									.getString("xroute_time_exceded2"), MDC
									.getActionLabel()));
						if (logID == 7)
							logger.warn(MessageFormat.format(bundle
									.getString("xroute_time_exceded3"), MDC
									.getActionLabel()));
						if (logID == 6)
							logger.warn(MessageFormat.format(bundle
									.getString("xroute_time_exceded4"), MDC
									.getActionLabel()));
						if (logID == 5)
							logger.warn(MessageFormat.format(bundle
									.getString("xroute_time_exceded5"), MDC
									.getActionLabel()));
						if (logID == 4)
							logger.warn(MessageFormat.format(bundle
									.getString("xroute_time_exceded6"), MDC
									.getActionLabel()));
						if (logID == 3)
							logger.warn(MessageFormat.format(bundle
									.getString("xroute_time_exceded7"), MDC
									.getActionLabel()));
						// Code 2 ends the method at once with status 0 and a null document,
						// logging an error that names the remote file if one was given, otherwise
						// a warning that names the filter.
						if (logID == 2) {
							// file not found or no wildcard
							if (params.getRemoteFileName() != null
									&& params.getRemoteFileName().length() != 0)

								logger
										.error(MessageFormat.format(bundle
												.getString("general_file_not_found"),
												MDC.getActionLabel(), params
														.getRemoteFileName()));
							else
								logger
										.warn(MessageFormat.format(
												bundle
														.getString("xroute_no_file_dir_filter"),
												MDC.getActionLabel(), params
														.getFilter()));
							status = 0;
							return null;
						}
						// If the last trial failed as well
						if (startNr >= (params.getTrialNr() - 1)) {
							status = -1;
							return null;
						}
					} else
						// success
						startNr += params.getTrialNr();
					in.close();
					connection.disconnect();
				} // end for
			} catch (X4ConfigurationException ce) {
				// Any exception during a pass ends the retries at once with status -1; only
				// failing reply codes are retried.
				logger
						.error(bundle
								.getString("xroute_ftp_servlet_connection_failed"));
				status = -1;
				return null;
			} catch (IOException ioe) {
				logger.error(MessageFormat.format(bundle
						.getString("xroute_xrouteftp_failed"), "receive",
						ioe.getMessage()), ioe);
				status = -1;
				return null;
			} catch (Exception e) {
				logger.error(MessageFormat.format(bundle
						.getString("xroute_xrouteftp_failed"), "receive", e
						.getMessage()), e);
				status = -1;
				return null;
			}
			// put file to output
			File inputFile = new File(localFileName);
			try {
				byte pikatchu[] = new byte[3072];
				FileInputStream in = new FileInputStream(inputFile);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				for (int c; (c = in.read(pikatchu, 0, pikatchu.length)) != -1;)
					out.write(pikatchu, 0, c);
				in.close();
				out.close();
				// deletes the file on OS side
				inputFile.delete();
				// The document's encoding is the JVM's file.encoding property passed through
				// MimeTypeUtils.getIANAEncodingName, and the content is labelled
				// application/octet-stream.
				doc = X4DocumentFactory.createX4Document(out.toByteArray(),
						MimeTypeUtils.getIANAEncodingName(System
								.getProperty("file.encoding")),
						"application/octet-stream");
			} catch (Exception e) {
				logger.error(MessageFormat.format(bundle
						.getString("xroute_xrouteftp_failed"), "receive", e
						.getMessage()), e);
				status = -1;
				return null;
			}
		} else {
			String localDir;
			try {
				// UTF-8 is a charset every Java platform must support, so the platform-default
				// decode is only reached if that lookup fails.
				localDir = URLDecoder.decode(params.getLocalDir(), "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				localDir = URLDecoder.decode(params.getLocalDir());
			}
			if (localDir == null) {
				logger.error(MessageFormat.format(bundle
						.getString("general_action_missing_parameter"),
						MDC.getActionLabel(), "lokalDir"));
				status = -1;
				return null;
			}
			try {
				// A relative local directory is rejected with status -1; an absolute one is given
				// a trailing separator.
				if (new File(localDir).isAbsolute() == false) {
					logger.error(bundle.getString("xroute_lokaldir_error"));
					status = -1;
					return null;
				}
				localDir = new File(localDir).getAbsolutePath();
				if (!localDir.endsWith(System.getProperty("file.separator")))
					localDir += System.getProperty("file.separator");
			} catch (Exception e) {
				logger.error(MessageFormat.format(bundle
						.getString("xroute_xrouteftp_failed"), "receive", e
						.getMessage()), e);
				status = -1;
				return null;
			}

			try {
				boolean done = false;
				// done records whether any pass reported completion, and it is the only way this
				// mode counts as successful.
				for (int startNr = 0; startNr < params.getTrialNr(); startNr++) {
					if (startNr > 0) {
						int temp_nr = startNr + 1;
						logger.warn(MessageFormat.format(bundle
								.getString("xroute_trying_transfer"), String
								.valueOf(temp_nr)));
					}
					// localFileName, remoteFileName and renameFileID are sent empty, and localDir
					// goes out as returned by getLocalDir rather than as the decoded path checked
					// above.
					String str_url = params.getWebPort()
							+ "/" + Keywords.INSTANCENAME 
							+ "/SFTP/sftpmultireceive"
							+ "?host=" + params.getHost() 
							+ "&port=" + params.getPort()
							+ "&login=" + params.getLogin() 
							+ "&password=" + params.getPassword() 
							+ (params.getUserID() == null ? "" : "&userid=" + params.getUserID()) 
							+ (params.getPrivateKey() == null ? "" : "&privatekey=" + params.getPrivateKey()) 
							+ "&dir=" + params.getDir()
							+ "&timeout=" + params.getTimeout() 
							+ "&localFileName="
							+ "&remoteFileName="
							+ "&renameFileID="
							+ "&debug=" + DEBUG 
							+ "&trialNr=" + startNr
							+ "&time_delay=" + params.getTime_delay()
							+ "&localDir=" + params.getLocalDir() 
							+ "&filter=" + params.getFilter() 
							+ "&max=" + params.getMax() 
							+ "&delete=" + params.getDelete();

					str_url = XrouteSFTP.replaceWith(str_url, " ", "%20");
					// Create an instance of HttpURLConnection.
					logger.debug("starting download ...");
					HttpURLConnection connection = HttpURLConnectionFactory
							.createConnection(str_url, true);
					BufferedReader in = new BufferedReader(
							new InputStreamReader(connection.getInputStream()));
					String inputLine = "";
					// Each reply line starts with a five-character tag that selects a branch;
					// lines with any other start are logged as unexpected and set status -1
					// without stopping the read.
					while ((inputLine = in.readLine()) != null) {
						logger.debug(inputLine);
						if (inputLine.startsWith("file:"))
							logger.debug(inputLine.substring(5));
						else if (inputLine.startsWith("posi:")) {
							String strPosition = inputLine.substring(5);
							// The position text is tested for digits from 9 down and the first
							// digit found decides, e.g. posi:7 logs the third timeout warning;
							// only text with none of 9 to 3 but a 1, such as posi:1, marks the
							// transfer done.
							if (strPosition
									.indexOf(String.valueOf(9)) != -1)
								logger.warn(MessageFormat.format(bundle
										.getString("xroute_time_exceded"), MDC
										.getActionLabel()));
							else if (strPosition
									.indexOf(String.valueOf(8)) != -1)
								logger.warn(MessageFormat.format(bundle
										.getString("xroute_time_exceded2"), MDC
										.getActionLabel()));
							else if (strPosition
									.indexOf(String.valueOf(7)) != -1)
								logger.warn(MessageFormat.format(bundle
										.getString("xroute_time_exceded3"), MDC
										.getActionLabel()));
							else if (strPosition
									.indexOf(String.valueOf(6)) != -1)
								logger.warn(MessageFormat.format(bundle
										.getString("xroute_time_exceded4"), MDC
										.getActionLabel()));
							else if (strPosition
									.indexOf(String.valueOf(5)) != -1)
								logger.warn(MessageFormat.format(bundle
										.getString("xroute_time_exceded5"), MDC
										.getActionLabel()));
							else if (strPosition
									.indexOf(String.valueOf(4)) != -1)
								logger.warn(MessageFormat.format(bundle
										.getString("xroute_time_exceded6"), MDC
										.getActionLabel()));
							else if (strPosition
									.indexOf(String.valueOf(3)) != -1)
								logger.warn(MessageFormat.format(bundle
										.getString("xroute_time_exceded7"), MDC
										.getActionLabel()));
							else if (strPosition
									.indexOf(String.valueOf(1)) != -1) {
								// Pushing startNr past the bound stops any further pass, but the
								// rest of this reply is still read.
								startNr += params.getTrialNr();
								done = true;
							}
						} else if (inputLine.startsWith("stat:")) {
							String strStatus = inputLine.substring(5);
							// -1 is tested before 2, so stat:-1 sets status -1 and reading goes
							// on, while text containing 2 but not -1 ends the method at once with
							// status 0 and a null document.
							if (strStatus
									.indexOf(String.valueOf(-1)) != -1) {
								status = -1;
							} else if (strStatus
									.indexOf(String.valueOf(2)) != -1) {
								in.close();
								connection.disconnect();
								logger.warn(MessageFormat.format(bundle
										.getString("xroute_no_file_dir_filter"),
										MDC.getActionLabel(), params
												.getFilter()));
								status = 0;
								return null;
							}
						} else if (inputLine.startsWith("ftpe:")) {
							// ftpe:, ioex: and alle: lines each log their text without the tag and
							// set status -1, but stop neither the reading nor the retries.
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

				// no trial completed the transfer
				if (done == false) {
					status = -1;
					return null;
				}
				// Even with done set, an error line seen on any pass leaves status at -1 and the
				// method returns null.
				if (status == -1)
					// error while downloading files
					return null;
			} catch (X4ConfigurationException ce) {
				// Any exception thrown in the try above ends all retries with status -1, with its
				// message logged for the two catches below.
				logger
						.error(bundle
								.getString("xroute_ftp_servlet_connection_failed"));
				status = -1;
				return null;
			} catch (IOException e) {
				logger.error(MessageFormat.format(bundle
						.getString("xroute_xrouteftp_failed"), "receive", e
						.getMessage()), e);
				status = -1;
				return null;
			} catch (Exception e) {
				logger.error(MessageFormat.format(bundle
						.getString("xroute_xrouteftp_failed"), "receive", e
						.getMessage()), e);
				status = -1;
				return null;
			}
		}
		// doc is only filled in modules mode, so the directory mode returns null even on success
		// and the outcome must be read from getStatus.
		logger.debug("file download complete.");
		logger.debug("iXroute receive successfull.");
		return doc;
	}

	public int getStatus() {
		return status;
	}

}
