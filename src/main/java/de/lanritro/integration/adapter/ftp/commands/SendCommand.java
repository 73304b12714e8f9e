/*
 * Uploads files to an FTP server by calling HTTP endpoints on the web container named by the
 * webPort parameter, then reads the endpoint's line-based reply to set a status code. execute
 * builds FTPparameters from the raw map and hands them to send, which takes one of two paths. For
 * any input type other than "modules", it checks that a local directory holds files matching the
 * filter and asks the ftpmultisend endpoint to do the whole transfer. For "modules", it writes the
 * in-memory X4Document or list of X4Documents to temp files and passes their paths to
 * doSendFromWrf, which calls ftpsend. Both paths retry up to getTrialNr times and leave their
 * outcome in the status field, which callers read through getStatus after execute.
 */
package de.lanritro.integration.adapter.ftp.commands;

import de.lanritro.integration.adapter.HttpURLConnectionFactory;
import de.lanritro.integration.adapter.XrouteFTP;
import de.lanritro.integration.adapter.exceptions.MissingParameterException;
import de.lanritro.integration.adapter.routeutil.Globber;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.server.Keywords;
import de.lanritro.integration.util.config.X4ConfigurationException;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.BufferedReader;
import java.io.File;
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

public class SendCommand implements Command
{
	private static final Logger logger = Logger.getLogger ( SendCommand.class );
	private static final ResourceBundle bundle = ResourceBundle.getInstance ( "de/lanritro/integration/general_bundle" );
	/**
	 * Outcome of the last run: starts at 1, becomes -1 on errors and 0 when nothing matched or the
	 * server sent a warning; no code here sets it back to 1, so a reused instance keeps the
	 * previous value.
	 */
	private int status = 1;
	/**
	 * Neither flag is changed in this class; both are only passed to the endpoints as the debug
	 * and old query values.
	 */
	private boolean DEBUG = false;
	private boolean OLD = false;
	
	/**
	 * Returns a document built from the exception text when the parameters cannot be read;
	 * otherwise it returns whatever send returns, which may be null even on success, so getStatus
	 * is the real result.
	 */
	public X4Document execute ( Map params )
	{
		// FTP parameters:
		FTPparameters ftpParams = null;
		try
		{
			ftpParams = new FTPparameters ( params );
		}
		catch ( MissingParameterException mpe )
		{
			// String.matches requires the whole message to match, so this warning branch runs only
			// when the message is exactly webPort; any other missing parameter is logged as an
			// error.
			if ( mpe.getMessage ().matches ( "webPort" ) )
			{
				logger.warn ( bundle.getString ( "general_webcontainerurl_not_set" ), mpe );
			}
			else
			{
				logger.error (MessageFormat.format ( bundle.getString ( "general_action_missing_parameter" ), MDC.getActionLabel (), mpe.getMessage () ));
			}
			this.status = -1;
			// Wrapping the exception text in a UTF-8 document gives the caller a non-null result
			// even though the run failed.
			return X4DocumentFactory.createX4Document ( mpe.toString (), "UTF-8", null );
		}
		catch ( Exception e )
		{
			logger.error ( bundle.getString ( "general_param_init_error" ), e );
			this.status = -1;
			return X4DocumentFactory.createX4Document ( e.toString (), "UTF-8", null );
		}
		
		X4Document doc = send ( ftpParams );
		return doc;
	}
	
	
	private X4Document send ( FTPparameters ftpParams )
	{
		X4Document doc = null;
		// The temp directory is required on both paths, even though only the modules path writes
		// temp files.
		String tempDir = XrouteFTP.getTmpDir ();
		if ( tempDir == null )
		{
			logger.error (MessageFormat.format ( bundle.getString ( "general_missing_parameter" ), "send", "x4.temporaryDir" ));
			this.status = -1;
			return doc;
		}
		String localFileName;
		// Any input type other than exactly "modules", including an unexpected value, takes the
		// directory-scan path.
		if ( ! ftpParams.getInput_type ().equals ( "modules" ) )
		{
			String localDir;
			try
			{
				// Parameters arrive URL-encoded, so they are decoded for the local file checks;
				// the raw encoded values are still what go into the request URL below.
				localDir = URLDecoder.decode ( ftpParams.getLocalDir(), "UTF-8" );
			}
			catch (UnsupportedEncodingException e)
			{
				// cannot happen, as the standard defines UTF-8 encoding, anyway
				localDir = URLDecoder.decode ( ftpParams.getLocalDir());
				
			}
			if (localDir == null)
			{
				logger.error (MessageFormat.format ( bundle.getString ( "general_action_missing_parameter" ), MDC.getActionLabel (), "lokalDir" ));
				this.status = -1;
				return null;
			}
			String filter;
			try
			{
				filter = URLDecoder.decode ( ftpParams.getFilter (), "UTF-8" );
			}
			catch (UnsupportedEncodingException e)
			{
				// cannot happen, as the standard defines UTF-8 encoding, anyway
				filter = URLDecoder.decode ( ftpParams.getFilter());
				
			}
			
			File file = new File ( localDir );
			// File.listFiles returns null when the path is not a readable directory; max is then
			// forced to 0 and no file can match below.
			File[] fileList = file.listFiles ();
			boolean at_least_one = false;
			Globber glob = new Globber ();
			if ( fileList == null ) ftpParams.setMax ( 0 );

			// The filter is split on semicolons, so "*.xml;*.txt" is checked as two patterns;
			// subdirectories are skipped and the scan does not stop at the first hit.
			StringTokenizer stk = new StringTokenizer ( filter, ";" );

			// check whether at least one local file matches any of the filter patterns
			while ( stk.hasMoreTokens () ) 
			{
				glob.setMatchSpec ( stk.nextToken () );
				
				if ( fileList != null ) 
				{
					for ( int i = 0; i < fileList.length; i++ ) 
					{
						if ( fileList[i].isFile () ) 
						{
							String fileName = fileList[i].getName ();
							if ( glob.isFileMatched ( fileName ) ) {
								at_least_one = true;
							}
						}
					}
				}
			}
			
			// Without any matching file the server is never contacted, and status 0 marks this as
			// a warning rather than an error.
			if ( ! at_least_one )
			{
				logger.warn ( MessageFormat.format ( bundle.getString ( "xroute_no_file_dir_filter" ), MDC.getActionLabel (), filter ));
				this.status = 0;
				return null;
			}
			try
			{
				// done becomes true only when a posi: line from the server reports success; if it
				// stays false after all attempts, the send fails.
				boolean done = false;
				localFileName = "";
				// With trialNr 3, startNr runs 0, 1, 2, and the retry warning shows startNr+1, so
				// the second attempt is logged as 2.
				for ( int startNr = 0; startNr < ftpParams.getTrialNr (); startNr++ ) {
					if ( startNr > 0 ) {
						int temp_nr = startNr + 1;
						logger.warn ( MessageFormat.format ( bundle.getString ( "xroute_trying_transfer" ), String.valueOf( temp_nr ) ) );
					}
					// localFileName and renameFileID are sent empty because this endpoint lists
					// the directory itself, using localDir, filter, max and delete.
					String str_url = ftpParams.getWebPort ()
							+ "/" + Keywords.INSTANCENAME + "/FTP/ftpmultisend"
							+ "?host=" + ftpParams.getHost ()
							+ "&port=" + ftpParams.getPort ()
							+ "&login=" + ftpParams.getLogin ()
							+ "&password=" + ftpParams.getPassword ()
							+ "&dir=" + ftpParams.getDir ()
							+ "&mode=" + ftpParams.getMode ()
							+ "&timeout=" + ftpParams.getTimeout ()
							+ "&localFileName=" + localFileName
							+ "&remoteFileName=" + ftpParams.getRemoteFileName()
							+ "&renameFileID="
							+ "&debug=" + this.DEBUG
							+ "&old=" + this.OLD
							+ "&trialNr=" + startNr
							+ "&time_delay=" + ftpParams.getTime_delay ()
							+ "&localDir=" + ftpParams.getLocalDir ()
							+ "&filter=" + ftpParams.getFilter ()
							+ "&max=" + ftpParams.getMax ()
							+ "&delete=" + ftpParams.isDeleteFlag ();
					
					if ( ftpParams.isAppend ()) {
						str_url = str_url + "&append=true";
					}
				
					// Only spaces are escaped, so "my dir" becomes "my%20dir"; other characters in
					// the values are sent unchanged.
					str_url = XrouteFTP.replaceWith ( str_url, " ", "%20" );
					logger.debug( "starting upload ..." );

					HttpURLConnection connection = HttpURLConnectionFactory.createConnection(str_url, true);
					BufferedReader in = new BufferedReader ( new InputStreamReader ( connection.getInputStream () ) );
					String inputLine = "";
					// Each reply line carries a prefix such as "stat:" or "posi:", and
					// substring(5) strips those five characters to leave the value.
					while ( (inputLine = in.readLine ()) != null )
					{
						logger.debug ( inputLine );
						if ( inputLine.startsWith ( "file:" ) )
						{
							logger.debug ( inputLine.substring (5) );
						}
						else if ( inputLine.startsWith ( "totalConnectionTime:" ) 
								|| inputLine.startsWith ( "transferConnectionTime:" )
								|| inputLine.startsWith ( "transferedFileSize:" ) )
						{
							// timing and size lines are ignored here
						}
						else if ( inputLine.startsWith ( "posi:" ) )
						{
							String strPosition = inputLine.substring (5);
							// The value is searched for the digits 9 down to 3, and the first one
							// found picks the warning; only a value containing 1 and none of those
							// digits counts as success, so "19" takes the 9 branch.
							if ( strPosition.indexOf (String.valueOf(9) ) != -1 )
							{
								logger.warn ( MessageFormat.format ( bundle.getString ( "xroute_time_exceded" ), MDC.getActionLabel ()) );
							}
							else if ( strPosition.indexOf (String.valueOf(8) ) != -1 )
							{
								logger.warn ( MessageFormat.format ( bundle.getString ( "xroute_time_exceded2" ), MDC.getActionLabel ()) );
							}
							else if ( strPosition.indexOf (String.valueOf(7) ) != -1 )
							{
								logger.warn ( MessageFormat.format ( bundle.getString ( "xroute_time_exceded3" ), MDC.getActionLabel ()) );
							}
							else if ( strPosition.indexOf (String.valueOf(6) ) != -1 )
							{
								logger.warn ( MessageFormat.format ( bundle.getString ( "xroute_time_exceded4" ), MDC.getActionLabel ()) );
							}
							else if ( strPosition.indexOf (String.valueOf(5) ) != -1 )
							{
								logger.warn ( MessageFormat.format ( bundle.getString ( "xroute_time_exceded5" ), MDC.getActionLabel ()) );
							}
							else if ( strPosition.indexOf (String.valueOf(4) ) != -1 )
							{
								logger.warn ( MessageFormat.format ( bundle.getString ( "xroute_time_exceded6" ), MDC.getActionLabel ()) );
							}
							else if ( strPosition.indexOf (String.valueOf(3) ) != -1 )
							{
								logger.warn ( MessageFormat.format ( bundle.getString ( "xroute_time_exceded7" ), MDC.getActionLabel ()) );
							}
							else if ( strPosition.indexOf (String.valueOf(1) ) != -1 )
							{
								// Adding trialNr pushes startNr past the loop bound, so no further
								// attempt starts after this reply is read; with trialNr 3, startNr
								// 0 becomes 3, then 4.
								startNr += ftpParams.getTrialNr ();
								done = true;
							}
						}
						else if ( inputLine.startsWith ( "stat:" ) )
						{
							String strStatus = inputLine.substring (5);
							// String.valueOf(-1) is "-1", so any status value containing that text
							// marks an error.
							if ( strStatus.indexOf (String.valueOf(-1) ) != -1 )
							{
								this.status = -1;
							}
							else if ( strStatus.indexOf (String.valueOf(2) ) != -1 )
							{
								// A stat of 2 is handled like an empty local match: the connection
								// is closed and the run ends with status 0.
								in.close ();
								connection.disconnect ();
								logger.warn (MessageFormat.format ( bundle.getString ( "xroute_no_file_dir_filter" ), MDC.getActionLabel (), filter ));
								this.status = 0;
								return null;
							}
						}
						else if ( inputLine.startsWith ( "ftpe:" ) )
						{
							// The error prefixes set status -1 but neither stop reading this reply
							// nor cancel later attempts.
							logger.error (MessageFormat.format ( bundle.getString ( "xroute_ftp_general_connection_error" ), inputLine.substring (5) ));
							this.status = -1;
						}
						else if ( inputLine.startsWith ( "faex:" ) )
						{
							logger.warn (MessageFormat.format ( bundle.getString ( "ftp_connection_warn" ), inputLine.substring (5) ));
							this.status = 0;
						}
						else if ( inputLine.startsWith ( "ioex:" ) )
						{
							logger.error (MessageFormat.format ( bundle.getString ( "xroute_ftp_general_connection_error" ), inputLine.substring (5) ));
							this.status = -1;
						}
						else if ( inputLine.startsWith ( "alle:" ) )
						{
							logger.error (MessageFormat.format ( bundle.getString ( "xroute_ftp_general_connection_error" ), inputLine.substring (5) ));
							this.status = -1;
						}
						else
						{
							// Any line without a known prefix counts as an error, so new reply
							// formats must be added above.
							logger.error (MessageFormat.format ( bundle.getString ( "xroute_ftp_general_connection_error" ), "Unexpected: " + inputLine ));
							this.status = -1;
						}
					}
					in.close ();
					connection.disconnect ();
				}
				// If no attempt reported success, the run fails regardless of the status the reply
				// lines left behind.
				if ( ! done )
				{
					this.status = -1;
					return null;
				}
				// Because status is never reset between attempts, an error line from an earlier
				// attempt still fails the run after a later success.
				if ( this.status == -1 )
				{
					return null;
				}
			}
			catch ( X4ConfigurationException ce )
			{
				logger.error (bundle.getString ( "xroute_ftp_servlet_connection_failed" ));
				this.status = -1;
				return null;
			}
			catch ( Exception e )
			{
				logger.error ( MessageFormat.format ( bundle.getString ( "xroute_xrouteftp_failed" ), "send", e.getMessage () ), e );
				this.status = -1;
				return null;
			}
		}
		else
		{
			// The modules path uploads documents from memory and needs a non-null input.
			localFileName = "";
						
			if ( ftpParams.getInput () != null )
			{
				if ( ftpParams.getInput () instanceof X4Document )
				{
					doc = (X4Document) ftpParams.getInput ();
					try
					{
						String tmpID = XrouteFTP.getTmpID ();
						// The temp path is tempDir and the ID joined with no separator added, so
						// tempDir must end with one for the file to land inside it.
						localFileName = tempDir + tmpID;
						boolean created = false;
						try {
							created = XrouteFTP.createTMP ( localFileName, doc );
						} catch ( Exception e ) {
							LogHelper.generalError ( e );
						}
						
						// The send needs both a true result from createTMP and the file actually
						// on disk; otherwise the input document is returned with status -1.
						if ( ! created || ! (new File ( localFileName ).exists ()) )
						{
							logger.error ( MessageFormat.format ( bundle.getString ( "general_missing_parameter" ), "send", "file" ) );
							this.status = -1;
							return doc;
						}
						
						String renameFileID = ftpParams.getRemoteFileName ();
						// Without a remote name, the target becomes "ixcon" followed by the
						// current time in milliseconds.
						if ( renameFileID == null || renameFileID.length () == 0 ) {
							Date dt = new Date ();
							renameFileID = "ixcon" + String.valueOf ( dt.getTime () );
						}
						
						// The temp file is deleted before the result is checked, so it is removed
						// whether the upload worked or not.
						int tmpVal = doSendFromWrf ( localFileName, renameFileID, ftpParams );
						XrouteFTP.deleteTMP ( localFileName );
						if ( tmpVal == -1 )
						{
							return doc;
						}
					}
					catch ( X4ConfigurationException ce )
					{
						logger.error (bundle.getString ( "xroute_ftp_servlet_connection_failed" ) );
						this.status = -1;
						return doc;
					}
					catch ( Exception e )
					{
						logger.error (MessageFormat.format ( bundle.getString ( "xroute_xrouteftp_failed" ), "send", e.getMessage () ), e );
						this.status = -1;
						return doc;
					}
				}
				else if ( ftpParams.getInput () instanceof List )
				{
					try
					{
						List listFiles = (List) ftpParams.getInput ();
						Iterator filesIterator = listFiles.iterator ();
						String renameFileID = ftpParams.getRemoteFileName ();
						
						if ( renameFileID == null || renameFileID.length () == 0 ) {
							Date dt = new Date ();
							renameFileID = "ixcon" + String.valueOf ( dt.getTime () );
						}
						String next_file = null;
						
						while ( filesIterator.hasNext () ) {
							// The cast sits outside the inner try, so a list element that is not
							// an X4Document is caught by the outer catch and ends the run with
							// status -1.
							doc = (X4Document) filesIterator.next ();
							try
							{
								String tmpID = XrouteFTP.getTmpID ();
								next_file = tempDir + tmpID;
								boolean created = false;
								try {
									created = XrouteFTP.createTMP ( next_file, doc );
								} catch ( Exception e ) {
									LogHelper.generalError ( e );
								}
								
								// Each created temp path is added with a trailing semicolon, so
								// two documents give "<tempDir><id1>;<tempDir><id2>;" in one
								// string.
								if ( created && (new File ( next_file ).exists ()) )
								{
									if ( next_file.length () > 0 )
									{
										next_file = next_file + ";";
									}
									localFileName += (next_file);
								}
								else
								{
									// A failed temp file sets status -1 but does not stop the
									// loop, so the remaining files are still collected and sent.
									logger.error (MessageFormat.format ( bundle.getString ( "general_missing_parameter" ), "send", "x4.temporaryDir" ) );
									this.status = -1;
								}
							}
							catch ( Exception e )
							{
								logger.error (MessageFormat.format ( bundle.getString ( "xroute_xrouteftp_failed" ), "send", e.getMessage () ), e );
							}
						}
						// All collected paths go to the endpoint in one request, and the same
						// joined string is passed to deleteTMP.
						int tmpVal = doSendFromWrf ( localFileName, renameFileID, ftpParams  );
						XrouteFTP.deleteTMP ( localFileName );
						if ( tmpVal == -1 )
						{
							return doc;
						}
					}
					catch ( X4ConfigurationException ce )
					{
						logger.error (bundle.getString ( "xroute_ftp_servlet_connection_failed" ) );
						this.status = -1;
						return null;
					}
					catch ( Exception e )
					{
						logger.error (MessageFormat.format ( bundle.getString ( "xroute_xrouteftp_failed" ), "send", e.getMessage () ), e );
						this.status = -1;
						return doc;
					}
				}
			}
			else
			{
				// Missing input sets -1 but falls through to the completion log and returns a null
				// doc.
				logger.error (MessageFormat.format ( bundle.getString ( "general_missing_parameter" ), "send", "input" ) );
				this.status = -1;
			}
		}
		// These lines are reached on success in both paths; the directory path still returns null
		// here.
		logger.debug( "file upload complete." );
		logger.debug( "iXroute send successfull." );
		return doc;
	}
	
	
	/**
	 * Only meaningful after execute: 1, 0 or -1 as set by the last run.
	 */
	public int getStatus ()
	{
		return this.status;
	}
	
	/**
	 * Returns 1 on success and -1 after logging a failure; connection and read exceptions
	 * propagate to send, which turns them into status -1.
	 */
	private int doSendFromWrf(String localFileName, String renameFileID, FTPparameters ftpParams) throws Exception
	{
		
		if ( ftpParams.isAppend ()) {
			logger.debug ( "appending to file:" + renameFileID + "..." );
		} else  {
			logger.debug ( "sending to file:" + renameFileID + "..." );
		}

		for ( int startNr = 0; startNr < ftpParams.getTrialNr (); startNr++ )
		{
			if ( startNr > 0 )
			{
				int temp_nr = startNr + 1;
				logger.warn (MessageFormat.format ( bundle.getString ( "xroute_trying_transfer" ), String.valueOf( temp_nr ) ) );
			}
			// remoteFileName is sent empty, and renameFileID carries the target name on the
			// server.
			String str_url = ftpParams.getWebPort ()
					+ "/" + Keywords.INSTANCENAME + "/FTP/ftpsend"
					+ "?host=" + ftpParams.getHost ()
					+ "&port=" + ftpParams.getPort ()
					+ "&login=" + ftpParams.getLogin ()
					+ "&password=" + ftpParams.getPassword ()
					+ "&dir=" + ftpParams.getDir ()
					+ "&mode=" + ftpParams.getMode ()
					+ "&timeout=" + ftpParams.getTimeout ()
					+ "&localFileName=" + localFileName
					+ "&remoteFileName=" + ""
					+ "&renameFileID=" + renameFileID
					+ "&debug=" + this.DEBUG
					+ "&old=" + this.OLD
					+ "&trialNr=" + startNr
					+ "&time_delay=" + ftpParams.getTime_delay ();
			
			if ( ftpParams.isAppend ()) {
				str_url = str_url + "&append=true";
			}
			
			str_url = XrouteFTP.replaceWith ( str_url, " ", "%20" );
			logger.debug ( "starting upload ..." );
			HttpURLConnection connection = HttpURLConnectionFactory.createConnection(str_url, true);
			BufferedReader in = new BufferedReader ( new InputStreamReader ( connection.getInputStream () ) );

			String inputLine = "";
			String line;
			// Lines other than file, timing and size lines are joined with no separator, so a
			// reply of "file:x" followed by "OK" leaves inputLine as "OK".
			while ( (line = in.readLine ()) != null )
			{
				if ( line.startsWith ( "file:" ) )
				{
					logger.debug ( line.substring (5) );
				}
				else if ( line.startsWith ( "totalConnectionTime:" ) )
				{
					logger.debug ("Total FTP connection time: " + line.substring ("totalConnectionTime:".length ()) + " ms." );
				}
				else if ( line.startsWith ( "transferConnectionTime:" ) )
				{
					logger.debug ("File transfer connection time: " + line.substring ("transferConnectionTime:".length ()) + " ms." );
				}
				else if ( line.startsWith ( "transferedFileSize:" ) )
				{
					logger.debug ("File size: " + line.substring ("transferedFileSize:".length ()) + " bytes." );
				}
				else
				{
					inputLine += line;
				}
			}
			logger.debug ( inputLine );
			// On success, startNr is increased by trialNr, which ends the retry loop after this
			// attempt.
			if ( ! inputLine.equalsIgnoreCase ( "OK" ) )
			{
				logger.debug ( "not ok!" );
				in.close ();
				connection.disconnect ();
				
				int logID = 0;
				// A "log:" reply fails at once without trying again.
				if (inputLine.startsWith ( "log:" ))
				{
					logger.error (MessageFormat.format ( bundle.getString ( "xroute_ftp_general_connection_error" ), inputLine.substring (4) ));
					this.status = -1;
					return -1;
				}
				
				try
				{
					// Any other reply must be a plain integer; a non-numeric reply fails at once
					// without retrying.
					logID = Integer.parseInt ( inputLine );
				} catch ( Exception nre )
				{
					logger.error (MessageFormat.format ( bundle.getString ( "xroute_xrouteftp_failed" ), "send", inputLine ), nre);
					this.status = -1;
					return -1;
				}
				// Codes 9 down to 3 only log a warning; the loop then tries again unless this was
				// the last attempt.
				if ( logID == 9 )
				{
					logger.warn ( MessageFormat.format ( bundle.getString ( "xroute_time_exceded" ), MDC.getActionLabel ()) );
				}
				if ( logID == 8 )
				{
					logger.warn ( MessageFormat.format ( bundle.getString ( "xroute_time_exceded2" ), MDC.getActionLabel ()) );
				}
				if ( logID == 7 )
				{
					logger.warn ( MessageFormat.format ( bundle.getString ( "xroute_time_exceded3" ), MDC.getActionLabel ()) );
				}
				if ( logID == 6 )
				{
					logger.warn ( MessageFormat.format ( bundle.getString ( "xroute_time_exceded4" ), MDC.getActionLabel ()) );
				}
				if ( logID == 5 )
				{
					logger.warn ( MessageFormat.format ( bundle.getString ( "xroute_time_exceded5" ), MDC.getActionLabel ()) );
				}
				if ( logID == 4 )
				{
					logger.warn ( MessageFormat.format ( bundle.getString ( "xroute_time_exceded6" ), MDC.getActionLabel ()) );
				}
				if ( logID == 3 )
				{
					logger.warn ( MessageFormat.format ( bundle.getString ( "xroute_time_exceded7" ), MDC.getActionLabel ()) );
				}
				// With trialNr 3, the failure is final when startNr reaches 2.
				if ( (startNr >= ftpParams.getTrialNr () - 1) )
				{
					this.status = -1;
					return -1;
				}
			}
			else
			{
				// success
				startNr += ftpParams.getTrialNr ();
			}
			in.close ();
			connection.disconnect ();
		}
		// Also returned when trialNr is 0 or less, because no request is made at all.
		return 1;
	}
}
