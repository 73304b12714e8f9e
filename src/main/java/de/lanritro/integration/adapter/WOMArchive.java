/*
 * Runs a table-by-table export and then import through an external shell command, driven by the
 * input document. doArchive first writes every batch file in the input into the configured
 * temporary folder and notes which one is the startup batch. It then calls invokeBatchFile for
 * each table element in ascending id order. That call writes a parameter file, runs the startup
 * batch with the table name and action, waits for a marker file, and turns the resulting log into
 * warn and error elements. Imports run only if every export succeeded, and the shared Status from
 * init records any failure.
 */
package de.lanritro.integration.adapter;

import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

public class WOMArchive implements de.lanritro.integration.adapter.core.Adapter{

    private static final Logger logger = Logger.getLogger(WOMArchive.class);
    ResourceBundle bundle = ResourceBundle.getInstance("de/lanritro/integration/general_bundle");

    private Status status;

    /**
     * Returned by getConfigurationBean so the host can set shell and temporary folder before
     * doArchive, which refuses to run while either is still null.
     */
    private ConfigurationBean config = new ConfigurationBean();

    public class ConfigurationBean {
        private String temporaryFolder;
        private String shell;
        private String options;
        /**
         * When true, the per-table .par, .log and .chk files are left in the temporary folder
         * instead of being removed after each run.
         */
        private boolean debug = false;

        public String getTemporaryFolder() {
            return temporaryFolder;
        }

        public void setTemporaryFolder(String temporaryFolder) {
            this.temporaryFolder = temporaryFolder;

            // Strips one trailing slash or backslash, so that later concatenation with
            // File.separator does not double it: "c:/WOMArchive/" becomes "c:/WOMArchive". A null
            // argument throws NullPointerException here.
            if (this.temporaryFolder.endsWith("/") || this.temporaryFolder.endsWith("\\")) {
                this.temporaryFolder = this.temporaryFolder.substring(0, this.temporaryFolder.length()-1);
            }
        }

        public String getOptions() {
            return options;
        }

        public void setOptions(String options) {
            this.options = options;
        }

        public String getShell() {
            return shell;
        }

        public void setShell(String shell) {
            this.shell = shell;
        }

        public boolean isDebug() {
            return debug;
        }

        public void setDebug(boolean debug) {
            this.debug = debug;
        }
    }

    public void cleanup() throws AdapterException {
    }

    public Object getConfigurationBean() {
        return config;
    }

    /**
     * Must be called before doArchive, which dereferences status straight away.
     */
    public void init(Status status, long adapterId) throws AdapterException {
        this.status = status;
    }

    public X4Document doArchive(X4Document input) {

        Document inputDoc = null;
        String startupBatch = null;
        Vector tableIDs = null;
        Hashtable tables = new Hashtable();
        Document returnDoc = null;

        // The Status object is shared across calls, so it is reset to ok before this run's checks
        // can set it to error.
        status.setOk();

        try{
          returnDoc = DocumentHelper.parseText("<Data/>");
        }catch(Exception e) { }

        try {
            // A parse failure leaves inputDoc null, which the check below turns into an error
            // status and an early return of the input.
            inputDoc = input.getAsDocument();
        } catch (DocumentException e) { }

        if(checkAndLog(inputDoc,"doArchive","input")) {
            return input;
        }

        if(checkAndLog(this.config.getShell(),"doArchive","shell")) {
            return input;
        }

        if(checkAndLog(this.config.getTemporaryFolder(),"doArchive","temporary folder")) {
            return input;
        }

        // Each file element's name attribute is a path inside the temporary folder and its text is
        // the content. If several are marked startup, the last one wins. One failed write aborts
        // before any table runs.
        List list = inputDoc.selectNodes("/Data/batch/file");

        Iterator iterator = list.iterator();
        while(iterator.hasNext()) {
            Element el = (Element)iterator.next();
            String fName = el.attributeValue("name");
            String startup = el.attributeValue("startup");
            if(startup != null && startup.equalsIgnoreCase("TRUE")) {
                startupBatch = fName;
            }
            if(!writeFile(fName, el.getText())) {
                status.setError();
                return input;
            }
        }

        list = inputDoc.selectNodes("/Data/table");

        iterator = list.iterator();
        while(iterator.hasNext()) {
            Element el = (Element) iterator.next();
            String id = el.attributeValue("id");
            // Keyed by id, so a duplicate id keeps only the last table element. A table without an
            // id makes Hashtable.put throw NullPointerException.
            tables.put(id,el);
        }
        tableIDs = new Vector(tables.keySet());
        // Ids are sorted as strings, so "10" runs before "2".
        Collections.sort(tableIDs);

        iterator = tableIDs.iterator();
        Element actionEl = returnDoc.getRootElement().addElement("export");

        while(iterator.hasNext()) {
            Element el = (Element) tables.get(iterator.next());
            // A failing table does not stop the loop; the remaining tables still run and each
            // records its own messages.
            if(!invokeBatchFile(actionEl, el, startupBatch, "export")) {
                status.setError();
            }
        }

        // Imports are skipped entirely if any export failed, and the result then has no import
        // element.
        if(status.isOk()) {
            actionEl = returnDoc.getRootElement().addElement("import");
            iterator = tableIDs.iterator();
            while(iterator.hasNext()) {
                Element el = (Element) tables.get(iterator.next());
                if(!invokeBatchFile(actionEl, el, startupBatch, "import")) {
                    status.setError();
                }
            }
        }

        // Early failures above return the unchanged input, but once tables have run the result
        // document is returned even with an error status.
        return X4DocumentFactory.createX4Document(returnDoc);

    }

    /**
     * Adds an element named after the table under the action element and reports all messages
     * there. It returns false on missing parameters, a failed parameter write or an unexpected
     * exception.
     */
    private boolean invokeBatchFile(Element returnDoc, Element table, String startupBatch, String action) {
        String tName = table.attributeValue("name");
        Element tableEl = returnDoc.addElement(tName);

        // The child element named like the action, "export" or "import", supplies the text written
        // to <name>.par.
        Node params = table.selectSingleNode(action);

        if(params == null) {
            logger.error(MessageFormat.format(bundle.getString("womarchive_missing_parameters"),tName,action));
            tableEl.addElement("error").setText(MessageFormat.format(bundle.getString("womarchive_missing_parameters"),tName,action));
            return false;
        }

        if(!writeFile(tName+".par", params.getText())) {
            tableEl.addElement("error").setText(MessageFormat.format(bundle.getString("general_unable_write_file"), tName+".par"));
            return false;
        }

        try {
           String[] runParams;
           // Blank options are replaced by an empty argument so the command always has three
           // elements: shell, options, and "startupBatch table action" as one string.
           if(config.getOptions() != null && !config.getOptions().trim().equals("")) {
               runParams =  new String[] {this.config.getShell(),
                                                   this.config.getOptions(),
                                                   startupBatch + " " + tName + " " +action };
           }else {
               runParams =  new String[] {this.config.getShell(),
                   "",
                   startupBatch + " " + tName+" "+action };
           }
           // The working directory is the temporary folder, so the batch and the .par, .log and
           // .chk names resolve relative to it.
           Process p = Runtime.getRuntime().exec(runParams, null, new File(this.config.getTemporaryFolder()));
           // Closing stdin gives the child end-of-input, and draining stdout and stderr on
           // background threads keeps the child from blocking when a pipe buffer fills.
           p.getOutputStream().close();
           drain(p.getInputStream());
           drain(p.getErrorStream());
           File f = new File(this.config.getTemporaryFolder()+File.separator+tName+".chk");

            // the batch file signals completion by creating the .chk file
            while(!f.exists()) {
              try{
                // Polls every 500 ms. Object.wait must be called while holding this object's
                // monitor, hence the synchronized block; interruptions are swallowed and the
                // polling continues.
                synchronized(this){wait(500);};
              }catch(Exception e){}
           }

          // Waits for the process to exit before its log is read.
          p.waitFor();
          parseLogs(tableEl, this.config.getTemporaryFolder()+File.separator+tName+".log");

       }catch(java.io.IOException e){
            logger.error(MessageFormat.format(bundle.getString("general_io_error"),this.config.getTemporaryFolder()+File.separator+tName+".log"), e);
            tableEl.addElement("error").setText(MessageFormat.format(bundle.getString("general_io_error"),this.config.getTemporaryFolder()+File.separator+tName+".log"));
            // An unreadable log is reported only in the table element; returning true leaves the
            // caller's status unchanged.
            return true;
        }catch(Exception e) {
            LogHelper.generalError(e);
            tableEl.addElement("error").setText(MessageFormat.format(bundle.getString("general_unexpected_error"), this.getClass().getName(), "WOMArchive.invokeBatchFile()", e.getMessage()));
            return false;
        }finally {
            // Runs on every exit path, including the early returns above, so a later run of the
            // same table starts without a stale .chk file.
            if(!this.config.isDebug()) {
                removeFile(tName+".par");
                removeFile(tName+".log");
                removeFile(tName+".chk");
            }
        }
        return true;
    }

    private void drain(final java.io.InputStream in) {
        new Thread() {
            public void run() {
                try {
                    byte[] buf = new byte[1024];
                    while (in.read(buf) != -1) { }
                } catch (IOException e) {
                } finally {
                    try { in.close(); } catch (IOException e) { }
                }
            }
        }.start();
    }

    /**
     * Only lines starting with "EXP-" (warn) or "ORA-" (error) are kept. For "ORA-12345: text",
     * substring(4, 9) gives number "12345" and substring(11) gives "text", so such lines must be
     * at least 11 characters long or substring throws.
     */
    private void parseLogs(Element tableEl, String logs) throws IOException,Exception{
        FileReader fr = new FileReader(logs);
        BufferedReader br = new BufferedReader(fr);
        String line;
        while((line = br.readLine()) != null) {
            if(line.startsWith("EXP-")) {
                Element el = tableEl.addElement("warn");
                el.setText(line.substring(11));
                el.addAttribute("number", line.substring(4, 9));
            }
            if(line.startsWith("ORA-")) {
                Element el = tableEl.addElement("error");
                el.setText(line.substring(11));
                el.addAttribute("number", line.substring(4, 9));
            }
        }
        fr.close();
    }

    private boolean writeFile(String fName, String content) {
        try {
            // Goes through resolveInTemporaryFolder, so a name escaping the folder becomes an
            // IOException, which is logged and reported as false.
            FileWriter fw = new FileWriter(resolveInTemporaryFolder(fName));
            fw.write(content);
            fw.flush();
            fw.close();
        } catch (Exception e) {
            logger.error(MessageFormat.format(bundle.getString("general_unable_write_file"), e.getMessage()),e);
            return false;

        }

        return true;
    }

    private File resolveInTemporaryFolder(String fName) throws IOException {
        // Both paths are canonicalised before comparing, so "..", "." and symbolic links are
        // resolved first.
        File base = new File(this.config.getTemporaryFolder()+File.separator).getCanonicalFile();
        String basePath = base.getPath();
        // The trailing separator keeps a sibling such as "/tmp/wx" from matching base "/tmp/w".
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        File f = new File(this.config.getTemporaryFolder()+File.separator+fName).getCanonicalFile();
        // Example: with folder "/tmp/w", the name "../x" canonicalises to "/tmp/x", which does not
        // start with "/tmp/w/", so it is rejected.
        if (!f.getPath().startsWith(basePath)) {
            throw new IOException("File name outside of temporary folder: " + fName);
        }
        return f;
    }

    /**
     * A missing file is ignored, and the result of delete is not checked.
     */
    private void removeFile(String fName) {
        File f = new File(this.config.getTemporaryFolder()+File.separator+fName);
        if(f.exists()) {
            f.delete();
        }

    }

    /**
     * Returns true, after logging and setting the status to error, when the value is null; callers
     * return immediately on true.
     */
    private boolean checkAndLog(Object obj, String methodName, String paramName) {
        if(obj == null) {
            logger.error(MessageFormat.format(bundle.getString("general_missing_parameter"), methodName, paramName));
            status.setError();
            return true;
        }
        return false;
    }

    /**
     * Only builds, initialises and configures an instance; doArchive is not invoked here.
     */
    public static void main(String[] args) {
        try{

            Status s = new Status();
            WOMArchive wa = new WOMArchive();
            wa.init(s, 1);
            ((ConfigurationBean)wa.getConfigurationBean()).setShell("cmd");
            ((ConfigurationBean)wa.getConfigurationBean()).setTemporaryFolder("c:/WOMArchive");
        }catch(Exception e) {
            e.printStackTrace();
        }
    }
}
