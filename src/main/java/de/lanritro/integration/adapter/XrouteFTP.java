package de.lanritro.integration.adapter;

import de.lanritro.integration.adapter.ftp.commands.Command;
import de.lanritro.integration.adapter.ftp.commands.CommandRepository;
import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.util.config.X4ConfigFactory;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
* <p>FTP service for iXroute. The "action" parameter selects the FTP command
* that is executed with the given parameters.
* Transfer parameters are described with these keys:
*</p> 
*
*
*<table><tr><td><p>[transferParams]:</p></td></tr><tr><td><p>totalConnectionTime: &lt;seconds spent for the
* transfer&gt; </p></td></tr><tr><td><p>transferConnectionTime: &lt;seconds spent for the transfer of the
* datafiles&gt; </p></td></tr><tr><td><p>transferedFileSize: &lt;summarized size of the transfered
* files in Bytes&gt; </p></td></tr></table>  
*/


public class XrouteFTP implements XrouteInterface, Serializable {
    


    private static final long serialVersionUID = 1050837376746314886L;

    /*
     * Here are some values to set the status variable that means about the process
     * of execution. So the calling program is informed about the status. 
     */

    public static final int STATUS_OK = 1;

    public static final int STATUS_ERROR = -1;

    /**
     * Values 2 to 9 mark intermediate stages. This class itself only ever sets STATUS_OK and
     * STATUS_ERROR.
     */
    public static final int STATUS_BEFORE_STARTING = 9;

    public static final int STATUS_AFTER_CONNECT = 8;

    public static final int STATUS_AFTER_LOGIN = 7;

    public static final int STATUS_AFTER_SETTINGS = 6;

    public static final int STATUS_AFTER_TRANSFER = 5;

    public static final int STATUS_AFTER_RENAME = 4;

    public static final int STATUS_AFTER_QUIT = 3;

    public static final int STATUS_NO_FILE = 2;

    /**
     * Internal status variable
     */
    private int status = STATUS_OK;

    /**
     * Time for the whole FTP-process from logon until logoff in seconds.
     */
    public static final String TOTAL_CONNECTION_TIME = "totalConnectionTime:";

    /**
     * Time for the FTP-process to transfer the files within the process (logon, transfer and logoff.
     */
    public static final String TRANSFER_CONNECTION_TIME = "transferConnectionTime:";

    /**
     * summarized size for all files to transfer.
     */
    public static final String FILE_SIZE = "transferedFileSize:";


    private static final Logger logger = Logger.getLogger(XrouteFTP.class);
    private static final ResourceBundle bundle = ResourceBundle.getInstance("de/lanritro/integration/general_bundle");


    /* (non-Javadoc) Overrides XrouteInterface#execute(java.util.Hashtable)
     */
    public X4Document execute(Hashtable params) {

        // "action" names the command looked up in CommandRepository. A missing action or an
        // unknown command sets STATUS_ERROR and returns a short text document.
        String action = (String) params.get("action");

        if (action != null) {
            

            Command cmd = CommandRepository.getInstance().getCommand(action);
            
            if(cmd != null) {
                X4Document doc = cmd.execute(params);
                status = cmd.getStatus();

                // On error the command's own document is replaced by a generic message, so details
                // are only in the log.
                if (status == STATUS_ERROR) {
                    return X4DocumentFactory.createX4Document("General FTP Error (see log for details).", "UTF-8", null);
                } else {
                    return doc;
                }
            } else {
                logger.error(MessageFormat.format(bundle.getString("general_unsupported_operation"), MDC.getActionLabel(), action));
                status = STATUS_ERROR;
                return X4DocumentFactory.createX4Document("Unsupported operation.", "UTF-8", null);
            }
        }else {
            logger.error(MessageFormat.format(bundle.getString("general_action_missing_parameter"), MDC.getActionLabel(), "action"));
            status = STATUS_ERROR;
            return X4DocumentFactory.createX4Document("Missing parameter.", "UTF-8", null);
        }

    }

    /* (non-Javadoc) Overrides XrouteInterface#Activate() */
    public boolean Activate() {
        // adapter is passive so nothing should be done here
        return true;
    }

    /* (non-Javadoc) Overrides XrouteInterface#Passivate() */
    public boolean Passivate() {
        // adapter is passive so nothing should be done here
        return true;
    }

    /* (non-Javadoc) Overrides XrouteInterface#getStatus() */
    public int getStatus() {
        return this.status;
    }


    /**
     * This help routine replaces substrings with others.
     *
     * @param what : where we will replace
     * @param old : what should be replaced
     * @param neu : by what to replace
     *
     * @return the new composed string object.
     */

    public synchronized static String replaceWith(String what, String old, String neu) {
        String part1, part2;

        // Rescans from the start after each replacement, so a replacement can create a new match:
        // replaceWith("aab", "ab", "b") gives "ab" and then "b". old must be non-empty and neu
        // must not contain old, or the loop never ends.
        while (what.indexOf(old) != -1) {
            part1 = what.substring(0, what.indexOf(old));
            part2 = what.substring(what.indexOf(old) + old.length());
            what = part1 + neu + part2;
        }
        
        return what;
    }

   /**
    * Creates a temporary id to name a temporary file
    */
    
    public synchronized static String getTmpID() {
        
        // The suffix ranges from 0 to 1000, giving ids such as "ixroute<millis>_42". Two calls in
        // the same millisecond can produce the same id.
        return "ixroute" + System.currentTimeMillis() + "_" + Long.toString(Math.round(Math.random() * 1000));
    }
    
    /**
     * Creates a temporary file out of an X4Document object.
     * 
     * @param localFileName filename to be created
     * @param doc X4Document to be written in the file
     * @return true if ok
     * @throws FileNotFoundException 
     * @throws IOException
     */
    
    public synchronized static boolean createTMP(String localFileName, X4Document doc) throws FileNotFoundException, IOException {
        
    //  write temporary file to disk
        boolean ok = false;
        File outputFile = new File(localFileName);
        ByteArrayInputStream in = null;
        FileOutputStream out = null;
        try {

            // Copies in 64 KiB chunks, and an existing file is overwritten.
            byte pikatchu[] = new byte[65536];
            in = new ByteArrayInputStream(doc.getAsByteArray());
            out = new FileOutputStream(outputFile);
            int c;
            while ((c = in.read(pikatchu, 0, pikatchu.length)) != -1) {
                out.write(pikatchu, 0, c);
            }

            // true is returned only when every byte was written. Write failures propagate as
            // exceptions, while close failures are ignored.
            ok = true;
        } catch(FileNotFoundException fnfe) {
            ok = false;
            throw fnfe;
        }
        
        catch(IOException ioe) {
            ok = false;
            throw ioe;
        }
            finally {
                try{
                    if (in != null ) in.close(); 
                }
                catch(Exception e) {
                    
                }
                
                try{
                    if(out != null) out.close();
                        
                }
                catch(Exception ex) {
                    
                } 
            }
            
            return ok;
    }

    /**
     * @param localFileName
     * Deletes the files named in "localFileName", separated by ";"
     */
    public synchronized static void deleteTMP(String localFileName) {

        StringTokenizer local_file_names = null;
        String localFile = null;

        // An empty string yields no tokens and deletes nothing. Failed deletions are not reported.
        local_file_names =  new StringTokenizer(localFileName, ";");
        if (local_file_names != null) {
            while (local_file_names.hasMoreTokens()) {
                localFile = (String)local_file_names.nextToken();
                File file = new File(localFile);
                file.delete();
            }
        } else {
            File file = new File(localFileName);
            file.delete();
        }
    }

    
    /* (non-Javadoc) Overrides XrouteInterface#init() */
    public void init() {

    }
   
    public synchronized static String getTmpDir(){
        
        // Returns null when "x4.temporaryDir" is unset. Otherwise it returns that directory plus
        // "FTP" and a trailing separator, e.g. "/tmp" gives "/tmp/FTP/".
        String tempDir = X4ConfigFactory.get().getValue("x4.temporaryDir"); 
        
        if (tempDir==null) return null;
        
        if (!tempDir.endsWith(System.getProperty("file.separator")))  tempDir += System.getProperty("file.separator");
        
        tempDir = tempDir.concat("FTP" + System.getProperty("file.separator"));
            
        File file = new File(tempDir);
        // Missing directories are created. A path that exists as a plain file is still returned.
        if (!file.exists()) file.mkdirs();
        else if (!file.isDirectory()) {
           file = null;
        }
        
        file = null;                    
        return tempDir;
    }
    
}
