/*
 * Downloads files from an FTP server through the FTP servlet in the web container, retrying up to
 * trialNr times. execute turns the action's map into FTPparameters and calls receive, which picks
 * one of two requests by input type. For "modules" it fetches a single file into a temporary local
 * file and returns its bytes as a document; for any other type it asks the servlet to fetch files
 * straight into localDir and returns no file content. Each reply is parsed into one shared
 * FTPResponse, whose status code drives the retries and the status field, and logAllInfo logs its
 * timings, errors and codes.
 */
package de.lanritro.integration.adapter.ftp.commands;

import de.lanritro.integration.adapter.HttpURLConnectionFactory;
import de.lanritro.integration.adapter.XrouteFTP;
import de.lanritro.integration.adapter.exceptions.MissingParameterException;
import de.lanritro.integration.adapter.ftp.common.FTPCommandResult;
import de.lanritro.integration.adapter.ftp.common.FTPFile;
import de.lanritro.integration.adapter.ftp.common.FTPResponse;
import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.server.Keywords;
import de.lanritro.integration.util.config.X4ConfigurationException;
import de.lanritro.integration.util.x4documents.MimeTypeUtils;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.text.MessageFormat;
import java.util.Map;

import org.apache.log4j.Logger;

public class ReceiveCommand implements Command {
	private final static Logger logger = Logger.getLogger(ReceiveCommand.class);

	private final static ResourceBundle bundle = ResourceBundle
			.getInstance("de/lanritro/integration/general_bundle");

	/**
	 * Read through getStatus: 1 after a successful receive, 0 when the servlet reports code 2, -1
	 * on any failure.
	 */
	private int status = 1;

	/**
	 * Both flags are sent as the debug and old query parameters of every request, and neither is
	 * changed in this class.
	 */
	private boolean DEBUG = true;
	private boolean OLD = false;

	public ReceiveCommand() {
	}

	@Override
	public X4Document execute(final Map params) {
		FTPparameters ftpParams = null;
		try {
			ftpParams = new FTPparameters(params);
		} catch (MissingParameterException mpe) {
			// Only a message that is exactly webPort gets the warning, since matches requires the
			// whole string to match.
			if (mpe.getMessage().matches("webPort"))
				logger.warn(bundle
						.getString("general_webcontainerurl_not_set"), mpe);
			else
				logger.error(MessageFormat.format(bundle

				.getString("general_action_missing_parameter"), MDC

				.getActionLabel(), mpe.getMessage()));
			status = -1;
			// Parameter errors yield a document with the exception text rather than null.
			return X4DocumentFactory.createX4Document(mpe.toString(), "UTF-8",
					null);
		} catch (Exception e) {
			logger.error(bundle.getString("general_param_init_error"), e);

			status = -1;

			return X4DocumentFactory.createX4Document(e.toString(), "UTF-8",
					null);
		}

		return receive(ftpParams);
	}

	private X4Document receive(FTPparameters ftpParams) {
		try {
			logger.debug("Preparing FTP client");
		} catch (Exception e) {
			logger.error(bundle.getString("general_param_init_error"), e);
			status = -1;
			return null;
		}

		X4Document doc = null;
		// A single response object is shared by every attempt and by the result built after the
		// loop.
		FTPResponse response = new FTPResponse();

		// The temporary directory is required even for the multi-file branch, which sends an empty
		// localFileName and never reads a temp file.
		String localFileName = XrouteFTP.getTmpDir();
		if (localFileName == null) {
			logger.error(MessageFormat.format(bundle
					.getString("general_missing_parameter"), "receive",
					"x4.temporaryDir"));
			status = -1;
			return doc;
		}

		String tmpID = XrouteFTP.getTmpID();
		// The ID is appended with no separator added, so a directory "/tmp/" and an ID "42" give
		// "/tmp/42".
		localFileName = new StringBuilder(String.valueOf(localFileName)).append(
				tmpID).toString();

		// Any input type other than modules goes through the multi-file servlet request.
		if (!ftpParams.getInput_type().equals("modules")) {
			String localDir;
			try {
				// The local directory is URL-decoded before it is checked, so "%2Fdata" becomes
				// "/data". If UTF-8 is unsupported, the platform default decoding is used instead.
				localDir = URLDecoder.decode(ftpParams.getLocalDir(), "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				localDir = URLDecoder.decode(ftpParams.getLocalDir());
			}

			if (localDir == null) {
				logger.error(MessageFormat.format(bundle
						.getString("general_action_missing_parameter"), MDC
						.getActionLabel(), "lokalDir"));
				status = -1;
				return null;
			}
			try {

				// Relative directories are rejected before any request is sent: "data/in" fails,
				// "/data/in" passes.
				if (!new File(localDir).isAbsolute()) {
					logger.error(bundle
							.getString("xroute_lokaldir_error"));
					status = -1;
					return null;
				}

				localDir = new File(localDir).getAbsolutePath();
				if (!localDir.endsWith(System
						.getProperty("file.separator"))) {
					localDir += System.getProperty("file.separator");
				}
			} catch (Exception e) {
				logger.error(MessageFormat.format(bundle.
						getString("xroute_xrouteftp_failed"), "receive", e
						.getMessage()), e);
				status = -1;
				return null;
			}

			try {
				// A reply with status 1 ends the loop. Status 2 (nothing to receive) ends the
				// method with null and status 0. Any other code sets -1 and tries again, so -1
				// remains only when every attempt failed.
				for (int startNr = 0; startNr < ftpParams.getTrialNr(); startNr++) {
					if (startNr > 0)
						logger.warn(MessageFormat.format(bundle
								.getString("xroute_trying_transfer"), String
								.valueOf(startNr + 1)));
					String str_url = ftpParams.getWebPort() + "/"
							+ Keywords.INSTANCENAME + "/FTP/ftpmultireceive"
							+ "?host=" + ftpParams.getHost() + "&port="
							+ ftpParams.getPort() + "&login="
							+ ftpParams.getLogin() + "&password="
							+ ftpParams.getPassword() + "&dir="
							+ ftpParams.getDir() + "&mode="
							+ ftpParams.getMode() + "&timeout="
							+ ftpParams.getTimeout() + "&localFileName="
							+ "&remoteFileName=" + "&renameFileID="
							+ "&debug=" + DEBUG + "&old=" + OLD + "&trialNr="
							+ startNr + "&time_delay=" + ftpParams.getTime_delay()
							+"&localDir="
							+ ftpParams.getLocalDir()
							+"&filter="
							+ ftpParams.getFilter()
							+"&max="
							+ ftpParams.getMax()
							+"&delete="
							+ ftpParams.isDeleteFlag();

					// This call rewrites the spaces in the URL to %20.
					str_url = XrouteFTP.replaceWith(str_url, " ", "%20");

					// the password is masked in the log output
					logger.debug(new StringBuilder("rececive URL: ").append(
							str_url.replaceAll("&password=[^&]*", "&password=***")).toString());

					logger.debug("starting download ...");
					HttpURLConnection connection = HttpURLConnectionFactory
							.createConnection(str_url, true);
					// read result
					response.parse(connection.getInputStream());
					// log timings and errors
					logAllInfo(response, ftpParams);
					if (response.status == 1)
					{
						status = 1;
						break;
					}
					else if(response.status == 2)
					{
						status = 0;
						return null;
					}
					else
					{
						status = -1;
					}
					connection.disconnect();
				}

				// In the multi-file branch, a run whose last attempt failed returns null here.
				if (status == -1)
					return null;
			} catch (X4ConfigurationException ce) {
				logger.error(bundle
						.getString("xroute_ftp_servlet_connection_failed"));
				status = -1;

				return null;
			} catch (Exception e) {
				logger.error(MessageFormat.format(bundle

				.getString("xroute_xrouteftp_failed"), "receive", e
						.getMessage()), e);
				status = -1;

				return null;
			}
		} else {
			try {
				// Same retry rules as the multi-file loop, but here the servlet is asked to write
				// one file to localFileName.
				for (int startNr = 0; startNr < ftpParams.getTrialNr(); startNr++) {
					if (startNr > 0) {
						int temp_nr = startNr + 1;
						logger.warn(MessageFormat.format(bundle
								.getString("xroute_trying_transfer"), String
								.valueOf(temp_nr)));
					}
					String str_url = ftpParams.getWebPort() + "/"
							+ Keywords.INSTANCENAME + "/FTP/ftpreceive"
							+ "?host=" + ftpParams.getHost() + "&port="
							+ ftpParams.getPort() + "&login="
							+ ftpParams.getLogin() + "&password="
							+ ftpParams.getPassword() + "&dir="
							+ ftpParams.getDir() + "&mode="
							+ ftpParams.getMode() + "&timeout="
							+ ftpParams.getTimeout() + "&localFileName="
							+ localFileName
							+ (ftpParams.getRemoteFileName() == null ? ""
									: ("&remoteFile="
											+ ftpParams.getRemoteFileName()))
							+ "&delete=" + ftpParams.getDelete() + "&filter="
							+ ftpParams.getFilter() + "&debug=" + DEBUG
							+ "&old=" + OLD + "&trialNr=" + startNr
							+ "&time_delay=" + ftpParams.getTime_delay();

					str_url = XrouteFTP.replaceWith(str_url, " ", "%20");

					logger.debug("starting download ...");
					HttpURLConnection connection = HttpURLConnectionFactory
							.createConnection(str_url, true);
					// read result
					response.parse(connection.getInputStream());
					// log timings and errors
					logAllInfo(response, ftpParams);
					if (response.status == 1)
					{
						status = 1;
						break;
					}
					else if(response.status == 2)
					{
						status = 0;
						return null;
					}
					else
					{
						status = -1;
					}
					connection.disconnect();
				}
			} catch (X4ConfigurationException ce) {
				logger.error(bundle
						.getString("xroute_ftp_servlet_connection_failed"));
				status = -1;

				return null;
			} catch (Exception e) {
				logger.error(MessageFormat.format(bundle

				.getString("xroute_xrouteftp_failed"), "receive", e
						.getMessage()), e);
				status = -1;

				return null;
			}
			// Only a run that ended with status 1 goes on to read the temporary file.
			if (status != 1) {
				return null;
			}

			File inputFile = new File(localFileName);

			try {
				FileInputStream in = new FileInputStream(inputFile);

				// The downloaded bytes are read with the JVM's file.encoding mapped to its IANA
				// name and tagged as application/octet-stream. The temp file is deleted only after
				// the document is built and the stream closed.
				doc = X4DocumentFactory.createX4Document(in, MimeTypeUtils
						.getIANAEncodingName(System
								.getProperty("file.encoding")),
						"application/octet-stream");
				in.close();
				inputFile.delete();
			} catch (Exception e) {
				logger.error(MessageFormat.format(bundle

				.getString("xroute_xrouteftp_failed"), "receive", e
						.getMessage()), e);
				status = -1;

				return null;
			}
		}

		logger.debug("file download complete.");
		logger.debug("iXroute receive successfull.");
		// With toXML the response is wrapped: on its own when doc is null, as in the multi-file
		// branch, or together with the downloaded document. Without toXML, the multi-file branch
		// returns null even on success.
		if (ftpParams.isToXML())
			return doc == null ? FTPCommandResult.getResult(response)
					: FTPCommandResult.getResult(response, new X4Document[] { doc });
		else
			return doc;
	}

	/**
	 * Logs, in order: the total time, one line per transferred file, each servlet exception as an
	 * error, and then a message chosen by the status code.
	 */
	private void logAllInfo(FTPResponse response, FTPparameters ftpParams) {
		logger.debug("Total FTP connection time: " + response.totalTime
				+ " ms.");
		for (int i = 0; i < response.files.size(); i++) {
			FTPFile file = (FTPFile) response.files.get(i);
			logger
					.debug("File " + file.name + " with size " + file.size
							+ " bytes was transfered in " + file.transferTime
							+ " ms.");
		}

		if (!response.exceptions.isEmpty()) {
			for (int i = 0; i < response.exceptions.size(); i++)
				logger.error(MessageFormat.format(bundle

				.getString("xroute_ftp_general_connection_error"),
						response.exceptions.get(i)));
		}

		// Codes 9, 8, 7, 6 and 5 each log their own time-exceeded warning; codes without a case,
		// such as 1, add nothing here.
		switch (response.status) {
		case 9:
			logger.warn(MessageFormat.format(bundle

			.getString("xroute_time_exceded"), MDC

			.getActionLabel()));
			break;

		case 8:
			logger.warn(MessageFormat.format(bundle

			.getString("xroute_time_exceded2"), MDC

			.getActionLabel()));
			break;

		case 7:
			logger.warn(MessageFormat.format(bundle

			.getString("xroute_time_exceded3"), MDC

			.getActionLabel()));
			break;

		case 6:
			logger.warn(MessageFormat.format(bundle

			.getString("xroute_time_exceded4"), MDC

			.getActionLabel()));
			break;

		case 5:
			logger.warn(MessageFormat.format(bundle

			.getString("xroute_time_exceded5"), MDC

			.getActionLabel()));
			break;

		case 2:
			// For code 2, a set remote file name gives an error naming that file; otherwise a
			// warning names the filter, or "*" when none was set.
			if (ftpParams.getRemoteFileName() != null
					&& ftpParams.getRemoteFileName().length() != 0) {
				logger.error(MessageFormat.format(bundle

				.getString("general_file_not_found"), MDC

				.getActionLabel(), ftpParams.getRemoteFileName()));
			} else {
				String filter = ftpParams.getFilter() != null ? ftpParams
						.getFilter()

						: "*";

				logger.warn(MessageFormat.format(bundle

				.getString("xroute_no_file_dir_filter"), MDC

				.getActionLabel(), filter));
			}
			break;
		}
	}

	@Override
	public int getStatus() {
		return status;
	}
}
