/*
 * Asks a servlet of the web container to create a directory on an SFTP server, and turns the
 * servlet's line-based reply into a status code. execute() builds SFTPparameters from the map and
 * returns an error document if that fails; otherwise it hands them to mkdir() and stores the
 * result in the status field. mkdir() opens a connection to a URL that carries the connection data
 * as query parameters, up to getTrialNr() times, and reads each reply line by its five-character
 * prefix. Callers must read the outcome through getStatus() after execute(), because execute()
 * returns null whenever the parameters were accepted.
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

/**
 * This command creates a new directory through the sftpmkdir servlet of the web container.
 * <br>
 * On success execute() returns null; on a parameter error it returns a document with the error text.
 * To check the status, use the getter getStatus(). It returns the following values
 *<ul>
 *<li>-1: Error
 *<li> 0: No file or directory found for the filter
 *<li> 1: OK
 *</ul>
 */

public class DirectoryMakeCommand implements Command{

    private static final Logger logger = Logger.getLogger(DirectoryMakeCommand.class);
    private static final ResourceBundle bundle = ResourceBundle.getInstance("de/lanritro/integration/general_bundle");
    /**
     * Outcome of the last run: -1 error, 0 nothing matched the filter (stat:2), 1 OK. It is an
     * instance field shared by execute() and mkdir(), and mkdir() both assigns it and returns it,
     * so a value from an earlier call on the same instance carries over until something overwrites
     * it.
     */
    private int status = 1;
    
    //XroutePro FTP specific variables
    private boolean DEBUG = false;


    /**
     * Returns a document only when the parameters cannot be built. The SFTP outcome is reported
     * only through status, so a null return does not by itself mean success.
     */
    public X4Document execute(Map parameters) {

    	SFTPparameters sftpParams = null;
    
        //Setting parameters and check if they are OK
    	try {
    		sftpParams = new SFTPparameters(parameters);
    	} catch (MissingParameterException mpe) {
			// String.matches() requires the whole message to match the pattern, so only a message
			// of exactly webPort is logged as an unset web-container URL; every other missing
			// parameter is logged as an error.
			if (mpe.getMessage().matches("webPort"))
				logger.warn(bundle.getString("general_webcontainerurl_not_set"), mpe);
			else
			   logger.error(MessageFormat.format(bundle.getString("general_action_missing_parameter"), new Object[] {MDC.getActionLabel(), mpe.getMessage()}));
			status = -1;
			// The error document carries the exception's toString() text, encoded as UTF-8 with no
			// content type.
			return X4DocumentFactory.createX4Document(mpe.toString(),"UTF-8", null);
    	} catch (Exception e) {
			logger.error(bundle.getString("general_param_init_error"), e);
			status = -1;
			return X4DocumentFactory.createX4Document(e.toString(),"UTF-8", null);
    	}

        // mkdir() also writes status itself; this assignment stores the same value it returns.
        status = mkdir(sftpParams);
		return null;
    }



	
	/** Creates the directory via the servlet and returns the resulting status.
	 */
    private int mkdir(SFTPparameters params){

    	try{
        	boolean done = false;
            // Repeat the post as often as the Repetation Counter is not zero
            int startNr=0;
            
            // Each pass sends one request, and trialNr tells the servlet which attempt this is. If
            // getTrialNr() is zero or less, no request is made, done stays false and the result is
            // -1.
            while (startNr < params.getTrialNr()){
                if (startNr >0){
                    int temp_nr = startNr + 1;
                    logger.warn(MessageFormat.format(bundle.getString("xroute_trying_delete"),new Object[] {String.valueOf(temp_nr)}));
                }

                // ***** HTTP-connection with the SFTP parameters ******
                String str_url = params.getWebPort() + "/" + Keywords.INSTANCENAME +"/SFTP/sftpmkdir" +
                		"?host=" + encode(params.getHost()) +
						"&port=" + params.getPort() +
						"&login=" + encode(params.getLogin()) +
						"&password=" + encode(params.getPassword()) +
						(params.getUserID() == null ? "" : "&userid=" + encode(params.getUserID())) +
						(params.getPrivateKey() == null ? "" : "&privatekey=" + encode(params.getPrivateKey())) +
						"&dir=" + encode(params.getDir()) +
						"&remoteFile=" + encode(params.getRemoteFileName()) +
						"&timeout=" + params.getTimeout() +
						"&debug=" + DEBUG+
						"&trialNr=" + startNr+
						"&time_delay=" + params.getTime_delay();
                // URLEncoder already turns spaces inside the encoded values into plus signs, so
                // this replacement only affects the pieces not run through encode(), such as the
                // web port prefix, port, timeout and time_delay.
                str_url = XrouteSFTP.replaceWith(str_url," ","%20");

                // ****** HTTP-connection ******
                logger.debug("starting mkdir ...");
                // A configuration problem while creating the connection surfaces as
                // X4ConfigurationException and is handled by the first catch below.
                HttpURLConnection connection = HttpURLConnectionFactory.createConnection(str_url, true);
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        connection.getInputStream()));
                String inputLine = "";
                
                // ***** Evaluation of the BufferedReaderinput *****
                while ((inputLine = in.readLine()) != null) {
                    logger.debug(inputLine);
                    // Lines are dispatched on a five-character prefix, and substring(5) strips
                    // that prefix.
                    if (inputLine.startsWith("file:")){
                        logger.debug(inputLine.substring(5));
                    }
//                  Task run out of time or finished
                    else if (inputLine.startsWith("posi:")){
                        String strPosition = inputLine.substring(5);
                        // Each check tests whether the text contains the digit, and the checks run
                        // from 9 down, so the first hit wins: a text such as 91 is treated as 9
                        // and never reaches the branch for 1. Codes 2 and 0 are ignored.
                        if (strPosition.indexOf(String.valueOf(9)) != -1){
                        	logger.warn(MessageFormat.format(bundle.getString("xroute_time_exceded"),new Object[] {MDC.getActionLabel()}));
                        }else if(strPosition.indexOf(String.valueOf(8)) != -1){
                        	logger.warn(MessageFormat.format(bundle.getString("xroute_time_exceded2"),new Object[] {MDC.getActionLabel()}));
                        }else if(strPosition.indexOf(String.valueOf(7)) != -1){
                        	logger.warn(MessageFormat.format(bundle.getString("xroute_time_exceded3"),new Object[] {MDC.getActionLabel()}));
                        }else if(strPosition.indexOf(String.valueOf(6)) != -1){
                        	logger.warn(MessageFormat.format(bundle.getString("xroute_time_exceded4"),new Object[] {MDC.getActionLabel()}));
                        }else if(strPosition.indexOf(String.valueOf(5)) != -1){
                        	logger.warn(MessageFormat.format(bundle.getString("xroute_time_exceded5"),new Object[] {MDC.getActionLabel()}));
                        }else if(strPosition.indexOf(String.valueOf(4)) != -1){
                        	logger.warn(MessageFormat.format(bundle.getString("xroute_time_exceded6"),new Object[] {MDC.getActionLabel()}));
                        }else if(strPosition.indexOf(String.valueOf(3)) != -1){
                        	logger.warn(MessageFormat.format(bundle.getString("xroute_time_exceded7"),new Object[] {MDC.getActionLabel()}));}
                    	else if(strPosition.indexOf(String.valueOf(1)) != -1){
                    		// Pushing startNr past the trial count ends the retry loop once this
                    		// reply is fully read. For example, with trialNr 3 on the first pass,
                    		// 0 + 3 = 3, then startNr++ makes 4, which fails the loop test.
                    		startNr = startNr + params.getTrialNr(); // exit !!!
                    		done = true;
                    	}
                    }
                    else if(inputLine.startsWith("stat:")) {
                        String strStatus = inputLine.substring(5);
                        
                    	// -1 is tested before 2. A -1 is recorded but reading continues, while a 2
                    	// means nothing matched the filter and ends the method at once with 0.
                    	if (strStatus.indexOf(String.valueOf(-1)) != -1){
                            //fataler Fehler ->kein exit !!! mehr noetig
     	                   status = -1;
                    	}
                    	else if (strStatus.indexOf(String.valueOf(2)) != -1){
                            // This close is needed because the early return skips the close that
                            // follows the read loop.
                            in.close();
                            connection.disconnect();
							logger.warn(MessageFormat.format(bundle.getString("xroute_no_file_dir_filter"),new Object[] {MDC.getActionLabel(), params.getFilter()}));
     	                   status = 0;
     	                   return status; // exit !!!
                    	}
                    	
                    }else if(inputLine.startsWith("ftpe:")) {
						// ftpe, ioex and alle lines carry an error text after the prefix. Each
						// marks the run as failed but keeps reading, so a later posi:1 can still
						// set done while status stays -1.
						logger.error(MessageFormat.format(bundle.getString("xroute_ftp_general_connection_error"),new Object[] {inputLine.substring(5)}));
 	                	status = -1;
                    }else if (inputLine.startsWith("ioex:")) {
						logger.error(MessageFormat.format(bundle.getString("xroute_ftp_general_connection_error"),new Object[] {inputLine.substring(5)}));
 	                	status = -1;
                    }else if (inputLine.startsWith("alle:")) {
						logger.error(MessageFormat.format(bundle.getString("xroute_ftp_general_connection_error"),new Object[] {inputLine.substring(5)}));
 	                   status = -1;
                    }else {
						// A line with an unknown prefix also counts as a failure, and the whole
						// line is logged.
						logger.error(MessageFormat.format(bundle.getString("xroute_ftp_general_connection_error"),new Object[] {"Unexpected: "+inputLine}));
                    	status = -1;
                    }
                }
                in.close();
                connection.disconnect();
                // Reached when the servlet's reply ends. Without a posi:1 line, the next pass
                // repeats the request.
                startNr++;
            }
            // The server never reported success
            if (!done){
            	// No posi:1 line arrived on any pass, so the directory is treated as not created.
            	status = -1;
            	return status;
            }
            // A -1 stored on any attempt is never reset inside the loop, so it wins over a later
            // posi:1.
            if (status == -1)
            	return status;
        }catch (X4ConfigurationException ce){
			logger.error(bundle.getString("xroute_ftp_servlet_connection_failed"));
        	status = -1;
        	return status;
        }catch (IOException e) {
        	// IOException also covers UnsupportedEncodingException from encode() and failures of
        	// getInputStream() or readLine().
        	logger.error(MessageFormat.format(bundle.getString("xroute_xrouteftp_failed"),new Object[] {"mkdir",e.getMessage()}),e);
        	status = -1;
        	return status;
        }catch (Exception e) {
        	logger.error(MessageFormat.format(bundle.getString("xroute_xrouteftp_failed"),new Object[] {"mkdir",e.getMessage()}),e);
        	status = -1;
        	return status;
        }
        
        logger.debug("file delete complete.");
        logger.debug("iXroute delete successfull.");
        // At this point status is not -1; on a fresh instance it is still the initial 1.
        return status;
    }
    
    /** Returns the status value
     */
    public int getStatus() {
		// Meaningful only after execute() has run; before that it returns the initial 1.
		return status;
	}

    /**
     * String.valueOf turns null into the text null, which is why the optional userID and
     * privateKey are checked for null before they are encoded.
     */
    private static String encode(Object value) throws UnsupportedEncodingException {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }



}
