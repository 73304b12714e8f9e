/*
 * Asks a servlet of the web container for the listing of one SFTP directory and returns that
 * listing as an XML document. execute() builds SFTPparameters from the map and returns an error
 * document if that fails; otherwise it returns whatever list() yields. list() sends the connection
 * data and the filter as query parameters and reads the reply line by line. It collects every line
 * without a recognised marker into one buffer, which it parses as XML once an OK line was seen. A
 * null return means either failure or an empty result, and getStatus() tells which.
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
import org.dom4j.Document;
import org.dom4j.DocumentHelper;

/** This command lists the content of one directory. Compare getStatus() to check if
 * something went wrong.
 */

public class ListCommand implements Command{

    private static final Logger logger = Logger.getLogger(ListCommand.class);
    private static final ResourceBundle bundle = ResourceBundle.getInstance("de/lanritro/integration/general_bundle");
    /**
     * -1 on error, 0 when nothing matched or the directory is empty, 1 initially. Only failure and
     * empty paths assign it, so a successful listing keeps the value left by any earlier call on
     * the same instance.
     */
    private int status = 1;

    // Specific XroutePro SFTP variables
    private boolean DEBUG = false;

    /**
     * Unlike a plain status command, this returns the listing itself; null here can mean failure
     * or an empty result.
     */
    public X4Document execute(Map parameters) {

    	SFTPparameters sftpParams = null;
    
        //Setting parameters and check if they are OK
    	try {
    		sftpParams = new SFTPparameters(parameters);
    	} catch (MissingParameterException mpe) {
			// matches() compares the whole message, so only a message of exactly webPort gets the
			// web-container warning.
			if (mpe.getMessage().matches("webPort"))
				logger.warn(bundle.getString("general_webcontainerurl_not_set"), mpe);
			else
			   logger.error(MessageFormat.format(bundle.getString("general_action_missing_parameter"), new Object[] {MDC.getActionLabel(), mpe.getMessage()}));
			status = -1;
			return X4DocumentFactory.createX4Document(mpe.toString(),"UTF-8", null);
    	} catch (Exception e) {
			logger.error(bundle.getString("general_param_init_error"), e);
			status = -1;
			return X4DocumentFactory.createX4Document(e.toString(),"UTF-8", null);
    	}
       
        return list(sftpParams);
    }
   
    
    /**
     * Returns the parsed listing, an empty list document when the servlet reports NoMoreFiles, or
     * null with status set in every other case.
     */
    private X4Document list(SFTPparameters params){
        Document doc = null;
        String line = null;

        // Collects listing lines with no separator, so the servlet's reply lines must together
        // form one well-formed XML text.
        StringBuffer lines = new StringBuffer();

        try{
			// Any reply line without a recognised marker pushes startNr past the trial count, and
			// a pass without such a line fails the OK check and returns. So every pass that runs
			// to the end also ends the loop.
			int startNr=0;
	        // Repeat the post as often as the Repetation Counter is not zero
			while (startNr < params.getTrialNr()){
				if (startNr >0){
					int temp_nr = startNr + 1;
					logger.warn(MessageFormat.format(bundle.getString("xroute_trying_list"),new Object[] {String.valueOf(temp_nr)}));
				}

	            // ***** HTTP-connection with the SFTP parameters ******
				String str_url = params.getWebPort() + "/" + Keywords.INSTANCENAME +"/SFTP/sftpdir" +
				"?host=" + encode(params.getHost()) +
				"&port=" + params.getPort() +
				"&login=" + encode(params.getLogin()) +
				"&password=" + encode(params.getPassword()) +
				(params.getUserID() == null ? "" : "&userid=" + encode(params.getUserID())) +
				(params.getPrivateKey() == null ? "" : "&privatekey=" + encode(params.getPrivateKey())) +
				"&dir=" + encode(params.getDir()) + 
				"&timeout=" + params.getTimeout() +
				"&filter=" + encode(params.getFilter())+
				"&debug=" + DEBUG+
				"&trialNr=" + startNr+
				"&time_delay=" + params.getTime_delay();
		        // Spaces inside encoded values are already plus signs; this replacement only
		        // affects the pieces not run through encode().
		        str_url = XrouteSFTP.replaceWith(str_url," ","%20");
			        
	            // ****** HTTP-connection ******
			    logger.debug("starting LIST ...");
				HttpURLConnection connection = HttpURLConnectionFactory.createConnection(str_url, true);
				BufferedReader in = null;
				// The finally block closes the reader and the connection on every exit, including
				// the early returns inside the loop that only disconnect.
				try {
		        in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
		        //Result of the connection: OK on successful execution
		        String test = "";
		       
	            // ***** Evaluation of the BufferedReaderinput *****
			    while ((line = in.readLine()) != null){
			    	logger.debug(line);

			    	// The marker is 20 characters long, so a line of length 21 carries exactly one
			    	// status digit. For example, ErrorPrintStreamLog:9 goes on to the digit
			    	// checks, while a longer line is treated as an error message and logged from
			    	// position 20.
			    	if(line.startsWith("ErrorPrintStreamLog:")) {
			    		if (line.length()!=21){
							logger.error(MessageFormat.format(bundle.getString("xroute_ftp_general_connection_error"),new Object[] {line.substring(20)}));
								status = -1;
							connection.disconnect();
							return null;
			    		}
			    		// Each digit check is independent and uses endsWith. Only 2 ends the
			    		// method; digits with no check here, such as 1, 4 or 5, are ignored and
			    		// reading goes on.
			    		if (line.endsWith(String.valueOf(9))){
			    			logger.warn(MessageFormat.format(bundle.getString("xroute_time_exceded"),new Object[] {MDC.getActionLabel()}));
			    		}
			    		if (line.endsWith(String.valueOf(8))){
			    			logger.warn(MessageFormat.format(bundle.getString("xroute_time_exceded2"),new Object[] {MDC.getActionLabel()}));
			    		}
			    		if (line.endsWith(String.valueOf(7))){
			    			logger.warn(MessageFormat.format(bundle.getString("xroute_time_exceded3"),new Object[] {MDC.getActionLabel()}));
			    		}
			    		if (line.endsWith(String.valueOf(6))){
			    			logger.warn(MessageFormat.format(bundle.getString("xroute_time_exceded4"),new Object[] {MDC.getActionLabel()}));
			    		}
			    		if (line.endsWith(String.valueOf(3))){
							logger.warn(MessageFormat.format(bundle.getString("xroute_time_exceded7"),new Object[] {MDC.getActionLabel()}));
			    		}
						// A 2 means nothing matched the filter, so the method returns null with
						// status 0.
						if (line.endsWith(String.valueOf(2)))
						{
							logger.warn(MessageFormat.format(bundle.getString("xroute_no_file_dir_filter"),new Object[] {MDC.getActionLabel(), params.getFilter()}));
							connection.disconnect();
							status = 0;
							return null;
						}
			        }else if(line.startsWith("NoMoreFiles")){
						status = 0;
						logger.warn("No more files in directory!");
						doc = DocumentHelper.parseText("<list/>");
						return X4DocumentFactory.createX4Document(doc,"UTF-8", "text/xml");
			        }else if(line.startsWith("NoSuchDirectory")){
						status = -1;
						logger.error("Directory doesn't exist!");
			        	return null;
			        }else{
			        	// A data line or an OK line ends the retry loop after this pass.
			        	startNr = startNr + params.getTrialNr();
			        	// The OK marker is only remembered and is not added to the XML text; every
			        	// other line is appended.
			        	if (line.startsWith("OK"))
			        		test = "OK";
			        	else
			        		lines.append(line);
					}
	            }

			    if (lines != null) {
					logger.debug(lines.toString());
			    }
			    
				// Without an OK line, including when the reply is empty, the collected text is
				// logged as the error and the method returns null with -1.
				if (!test.endsWith("OK")){
					in.close();
					connection.disconnect();
					logger.error(MessageFormat.format(bundle.getString("xroute_ftp_general_connection_error"),new Object[] {lines.toString()}));
					status = -1;
					return null;
				}
				in.close();
				connection.disconnect();
				startNr++;
				} finally {
					// in is null only if getInputStream() threw. Closing a BufferedReader a second
					// time after the explicit close has no further effect.
					if (in != null)
						in.close();
					connection.disconnect();
				}
			}
		}catch (X4ConfigurationException ce){
			logger.error(bundle.getString("xroute_ftp_servlet_connection_failed"));
			status = -1;
			return null;
		} catch (IOException e) {
			// IOException also covers failures of encode() and of reading the reply.
			logger.error(MessageFormat.format(bundle.getString("xroute_xrouteftp_failed"),new Object[] {"list",e.getMessage()}),e);
			status = -1;
			return null;
		} catch (Exception e) {
			logger.error(MessageFormat.format(bundle.getString("xroute_xrouteftp_failed"),new Object[] {"list",e.getMessage()}),e);
			status = -1;
			return null;
		}
		
		if(lines == null){
			logger.warn(MessageFormat.format(bundle.getString("xroute_no_file_dir_filter"),new Object[] {MDC.getActionLabel(), params.getFilter()}));
			status = 0;
			return null;
		}
		if(lines != null){
         // An empty buffer means no listing lines arrived, which also happens when getTrialNr() is
         // zero or less and no request is sent. This is reported as nothing found, with status 0.
         if(lines.length() == 0){
			logger.warn(MessageFormat.format(bundle.getString("xroute_no_file_dir_filter"),new Object[] {MDC.getActionLabel(), params.getFilter()}));
			status = 0;
			return null;
         }
         try {
             // The whole buffer is parsed as one document; malformed text gives status -1 and
             // null.
             doc = DocumentHelper.parseText(lines.toString());
		} catch (Exception e) {
			logger.error(MessageFormat.format(bundle.getString("xroute_xrouteftp_failed"),new Object[] {"list",e.getMessage()}),e);
			status = -1;
			return null;
		}
		}
		
		logger.debug("file list complete.");
		logger.debug("iXroute list successfull.");
		// status is not assigned on this path.
		return X4DocumentFactory.createX4Document(doc);
	} 
    
	
	/**
	 * Returns the status value
	 */
	public int getStatus() {
		// Read this after execute(). A null result with 0 means empty, and a null result with -1
		// means failure.
		return status;
	}

	/**
	 * null becomes the text null, so optional values are checked before they are encoded.
	 */
	private static String encode(Object value) throws UnsupportedEncodingException {
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}

    
}
