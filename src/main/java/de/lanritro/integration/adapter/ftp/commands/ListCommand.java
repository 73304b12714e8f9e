/*
 * Lists the files of a remote FTP directory by calling an FTP servlet in the web container over
 * HTTP, not by speaking FTP itself. execute builds FTPparameters from the action's map and hands
 * them to list. list sends up to trialNr GET requests and reads each reply line by line: prefixed
 * lines carry error codes and timings, and every other line is collected and then parsed as one
 * XML document. The outcome is kept in the status field, read afterwards through getStatus: -1 on
 * failure, 0 for an empty listing, otherwise left as it was (1 on a fresh instance).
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
import java.net.HttpURLConnection;
import java.text.MessageFormat;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;

public class ListCommand
    implements Command
{
    private static final Logger logger = Logger.getLogger(ListCommand.class);
    
    private final static ResourceBundle bundle = ResourceBundle.getInstance("de/lanritro/integration/general_bundle");
    /**
     * Outcome read by getStatus: it starts at 1, is set to -1 on any failure and to 0 when nothing
     * is listed, and is never assigned on the success path.
     */
    private int status = 1;
    /**
     * Both flags are sent as the debug and old query parameters of every request, and nothing in
     * this class changes them.
     */
    private boolean DEBUG = false;
    private boolean OLD = false;

    public ListCommand()
    {
    }

    @Override
    public X4Document execute(final Map params)
    {
        FTPparameters ftpParams = null;
        try {
            ftpParams = new FTPparameters(params);
        }
        catch (MissingParameterException mpe) {
            // matches tests the whole message against the pattern, so only a message equal to
            // webPort takes the warning branch; any other missing parameter is logged as an error
            // naming it.
            if (mpe.getMessage().matches("webPort"))
                logger.warn(bundle.getString("general_webcontainerurl_not_set"), mpe);
            else
                logger.error(MessageFormat.format(bundle.getString("general_action_missing_parameter"), MDC.getActionLabel(), mpe.getMessage()));
            status = -1;
            // Parameter errors return a document holding the exception text rather than null, with
            // status -1.
            return X4DocumentFactory.createX4Document(mpe.toString(), "UTF-8", null);
        }
        catch (Exception e) {
            logger.error(bundle.getString("general_param_init_error"), e);
            status = -1;
            return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
        }

        return list(ftpParams);
    }
    
    private X4Document list(FTPparameters ftpParams) {
        Document doc = null;
        String filter = null;
        try {
            logger.debug("Preparing FTP client");
            filter = ftpParams.getFilter();
            // A null, empty or blank filter such as "  " ends up as "*" after trimming.
            if (filter != null)
                filter = filter.trim();
            if (filter == null || filter.length() == 0)// nicht gesetzt
                filter = "*";
        }
        catch (Exception e) {
            logger.error(bundle.getString("general_param_init_error"), e);
            status = -1;
            // Failures inside list return null, unlike the error document that execute returns.
            return null;
        }

        // Lines from at most one attempt land here: an attempt with no data line adds nothing, and
        // the first data line makes that attempt the last.
        StringBuffer fileList = new StringBuffer(); // to append filenames or urls

        try {
        	// Each pass is one request. A reply holding only prefixed lines lets the loop go on,
        	// so with trialNr 3 and three replies of only timings, three requests go out and the
        	// empty buffer later yields an empty list.
        	for (int startNr=0; startNr < ftpParams.getTrialNr(); startNr++)
			{
				if(startNr > 0)
				{
					// The log shows the 1-based attempt number, so the second pass (startNr 1)
					// reports 2.
					int temp_nr = startNr + 1;
					logger.warn(MessageFormat.format(bundle.getString("xroute_trying_list"), String.valueOf(temp_nr)));
				}

            // The servlet receives the 0-based pass number as trialNr, and the filter after the
            // trimming and default applied above.
            String str_url = ftpParams.getWebPort() + "/"
                    + Keywords.INSTANCENAME + "/FTP/ftpdir"
                    + "?host=" + ftpParams.getHost()
                    + "&port=" + ftpParams.getPort()
                    + "&login=" + ftpParams.getLogin()
                    + "&password=" + ftpParams.getPassword()
                    + "&dir=" + ftpParams.getDir()
                    + "&mode=" + ftpParams.getMode()
                    + "&timeout=" + ftpParams.getTimeout()
                    + "&filter=" + filter
                    + "&debug=" + DEBUG
                    + "&old=" + OLD
                    + "&trialNr=" + startNr
                    + "&time_delay=" + ftpParams.getTime_delay();

            // Spaces in any value, for example a dir such as "in box", are rewritten to %20 so the
            // URL stays one token.
            str_url = XrouteFTP.replaceWith(str_url, " ", "%20");
            // the password is masked in the log output
            logger.debug(str_url.replaceAll("&password=[^&]*", "&password=***"));
            logger.debug("starting LIST ...");
            HttpURLConnection connection = HttpURLConnectionFactory.createConnection(str_url, true);
            BufferedReader in = null;
            try {
            // A reply that names a content encoding is decoded with it; otherwise the platform
            // default charset is used.
            if (connection.getContentEncoding() != null)
                in = new BufferedReader(new InputStreamReader(connection.getInputStream(), connection.getContentEncoding()));
            else
                in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line = null;
            while ((line = in.readLine()) != null)
            {
                if (line.startsWith("ErrorPrintStreamLog:")) {
                    // The prefix is 20 characters long, so a 21-character line carries exactly one
                    // code digit. Any longer line carries an error message, which is logged from
                    // the text after the prefix, and the listing fails.
                    if(line.length()!=21)
                    {
                        logger.error(MessageFormat.format(bundle.getString("xroute_ftp_general_connection_error"), line.substring(20)));
                        status = -1;
                        return null;
                    }
                    else
                    {
                    	//time exceded
                        if(line.endsWith(String.valueOf(9)))
                        {
                        	logger.warn(MessageFormat.format(bundle.getString("xroute_time_exceded"), MDC.getActionLabel()));
                        }
                        
                        //time exceded
                        if(line.endsWith(String.valueOf(8)))
                        {
                        	logger.warn(MessageFormat.format(bundle.getString("xroute_time_exceded2"), MDC.getActionLabel()));
                        }
                        
                        //time exceded
                        if(line.endsWith(String.valueOf(7)))
                        {
                        	logger.warn(MessageFormat.format(bundle.getString("xroute_time_exceded3"), MDC.getActionLabel()));
                        }
                        
                        //time exceded
                        if(line.endsWith(String.valueOf(6)))
                        {
                        	logger.warn(MessageFormat.format(bundle.getString("xroute_time_exceded4"), MDC.getActionLabel()));
                        }
                        
                      //time exceded
                        if(line.endsWith(String.valueOf(3)))
                        {
                        	logger.warn(MessageFormat.format(bundle.getString("xroute_time_exceded7"), MDC.getActionLabel()));
                        }                        
                        
                        //directory not found/ no file found
                        if(line.endsWith(String.valueOf(2)))
                        {
                        	// Code 2 ends the listing with an empty <list/> and status 0. Codes 9,
                        	// 8, 7, 6 and 3 only log a warning, and reading goes on.
                        	logger.warn(MessageFormat.format(bundle.getString("xroute_no_file_dir_filter"), MDC.getActionLabel(), filter));
                        	status = 0;
                        	// The finally block below still closes the reader and disconnects
                        	// before this empty list reaches the caller.
                        	return X4DocumentFactory.createX4Document(doc = DocumentHelper.parseText("<list/>"), "UTF-8", "text/xml");
                        }
                    }
                }
                else if (line.startsWith("NoMoreFiles")) {
                    // NoMoreFiles ends the listing the same way as code 2, but logs a fixed
                    // message instead of the filter.
                    status = 0;
                    logger.warn("No more files in directory!");
                    return X4DocumentFactory.createX4Document(doc = DocumentHelper.parseText("<list/>"), "UTF-8", "text/xml");
                }
                else if (line.startsWith("totalConnectionTime:")) {
                    // Timing and size lines are only logged and never become part of the list.
                    logger.debug("Total FTP connection time: "
                                 + line.substring("totalConnectionTime:".length())
                                 + " ms.");
                }
                else if (line.startsWith("transferConnectionTime:")) {
                    logger.debug("File transfer connection time: "
                                 + line.substring("transferConnectionTime:".length())
                                 + " ms.");
                }
                else if (line.startsWith("transferedFileSize:")) {
                    logger.debug("File size: "
                                 + line.substring("transferedFileSize:".length())
                                 + " bytes.");
                }
                else {
                	// Any other line is list content. Pushing startNr past trialNr makes this the
                	// final attempt once the rest of the current reply has been read.
                	startNr = startNr+ftpParams.getTrialNr();
                    fileList.append(line);
                    fileList.append("\n");
                }
            }
            } finally {
                // in is still null when getInputStream or the reader setup throws, so only the
                // connection is released in that case.
                if (in != null)
                    in.close();
                connection.disconnect();
            }
			}
        }
        catch (X4ConfigurationException ce)
        {
            // A configuration exception is reported as a failed servlet connection, without its
            // stack trace.
            logger.error(bundle.getString("xroute_ftp_servlet_connection_failed"));
            status = -1;
            return null;
        }
        catch (Exception e) {
            logger.error(MessageFormat.format(bundle.getString("xroute_xrouteftp_failed"), "list", e.getMessage()), e);
            status = -1;
            return null;
        }
        
     //test if the list result is empty
        if(fileList==null || fileList.toString().trim().length()==0)
        {
        	logger.warn(MessageFormat.format(bundle.getString("xroute_no_file_dir_filter"), MDC.getActionLabel(), filter));
        	status = 0;

            try
            {
            	doc = DocumentHelper.parseText("<list/>");
			} catch (Exception e)
			{
				logger.error(MessageFormat.format(bundle.getString("xroute_xrouteftp_failed"), "list", e.getMessage()), e);
	            status = -1;
	            return null; 
			}
        }
        else
        {
        	try
            {
                // The collected lines, joined by newlines, must form one well-formed XML document;
                // otherwise the method returns null with status -1.
                doc = DocumentHelper.parseText(fileList.toString());
            }
            catch (Exception e)
            {
    			logger.error(MessageFormat.format(bundle.getString("xroute_xrouteftp_failed"), "list", e.getMessage()), e);
                status = -1;
                return null;
            }	
        }
        
        logger.debug("file list complete.");
        logger.debug("Xroute list successfull.");
        // Success does not touch status.
        return X4DocumentFactory.createX4Document(doc);
    }


    @Override
    public int getStatus() {
        return status;
    }
}
