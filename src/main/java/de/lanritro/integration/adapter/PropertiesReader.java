package de.lanritro.integration.adapter;

import de.lanritro.integration.adapter.propertycontainer.Property;
import de.lanritro.integration.adapter.propertycontainer.PropertyContainer;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.util.config.X4ConfigFactory;
import de.lanritro.integration.util.x4documents.X4Document;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class PropertiesReader implements XadManInterface, java.io.Serializable {
    
    private final static long serialVersionUID = -679693297906922155L;

    private static final Logger logger = Logger.getLogger(PropertiesReader.class);

    /**
     * Message templates for the error logs, looked up by key.
     */
    private final static ResourceBundle bundle = ResourceBundle.getInstance("de/lanritro/integration/adapter/Adapters");
    
    /**
     * Starts true and nothing shown changes it, so the detailed debug logging always runs.
     */
    private boolean debugMode = true;
    
    /**
     * 1 means success; execute sets it to -1 on any failure, and later calls do not reset it.
     */
    private int status = 1;
    
    /**
     * Returns false when the path is not an existing directory or when any file fails. Files
     * processed before the failing one keep the properties they already added to
     * PropertyContainer.
     */
    private boolean loadProperties(String directory, Constructor con) {
        
        File param_dir = new File(directory);
        
        if (param_dir.exists() && param_dir.isDirectory()) {
            
            // Only the directory's direct entries are listed; subdirectories are skipped below,
            // not searched.
            File param_files [] = param_dir.listFiles();
            
            for (int i = 0; i < param_files.length; i++) {
                
                File param_file = param_files[i];
                
                // handle regular files only
                if (!param_file.exists() || !param_file.isFile())
                    continue;
                
                logger.debug("[PropertiesReader] Processing property file: "
                        + param_file);
                
                // Processing stops at the first file that fails.
                boolean result = processFile(param_file, con);
                
                if (!result)
                    return result;
            }
            
        } else
            return false;
        
        return true;
    }
    
    /**
     * Reads one file and returns the outcome of processString, or false on a read error or a
     * missing file. The key prefix comes from the file name: "db.properties" gives "db", and a
     * name without that suffix, such as "db.txt", is used whole.
     */
    private boolean processFile(File param_file, Constructor con) {
        
        if (debugMode)
            logger.debug("[PropertiesReader] name: " + param_file.getName());
        
        
        // Because lastIndexOf is used, everything from the last ".properties" on is cut, so
        // "a.properties.bak" also gives "a".
        String key_part_1 = null;
        // cutoff file extension
        if (param_file.getName().lastIndexOf(".properties") != -1)
            key_part_1 = param_file.getName().substring(0,
                    param_file.getName().lastIndexOf(".properties"));
        // No cutoff if there is no extension.
        else
            key_part_1 = param_file.getName();
        if (debugMode)
            logger.debug("[PropertiesReader] Key part 1: " + key_part_1);

        // Basic file read.
        StringBuffer baos = new StringBuffer();
        // The whole file is collected in memory in 1024-character chunks before parsing;
        // FileReader decodes with the platform default charset.
        char[] buffer = new char[1024]; // PartSize
        try
        {
            FileReader file_stream = new FileReader(param_file);
            int c = 0;
            try
            {
                while ((c = file_stream.read(buffer, 0, buffer.length)) != -1)
                    baos.append(buffer, 0, c);
                // Start processing.
                boolean result = processString(key_part_1, new String(baos.toString()), con);
                return result;
            }
            catch (IOException e)
            {
                // Log exception.
                logger.error(MessageFormat
                        .format(
                                PropertiesReader.bundle
                                        .getString("general_io_error"), e
                                        .getMessage()), e);
                return false;
            }
            finally
            {
                // Closing runs in finally for both success and read errors; a failing close is
                // ignored because the result is already decided.
                try
                {
                    file_stream.close();
                }
                catch (IOException e)
                {
                }
            }
        }
        catch (FileNotFoundException e)
        {
            
            // Raised by the FileReader constructor, for example when the file disappeared after
            // the directory was listed.
            logger.error(MessageFormat.format(PropertiesReader.bundle
                    .getString("general_file_not_found"), MDC.getActionLabel(),
                    param_file));
            return false;
            
        }
    }
    
    /**
     * Parses the text line by line and always returns true. Rows are split on "\n" only, and a
     * trailing "\r" is removed from values below. StringTokenizer skips empty tokens, so blank
     * lines never reach the loop.
     */
    private boolean processString(String key_part, String properties, Constructor con) {        
        
        if (debugMode)
            logger
                    .debug("[PropertiesReader] properties=" + properties);
        
        StringTokenizer row_tokenizer = new StringTokenizer(properties, "\n");
        
        while (row_tokenizer.hasMoreTokens()) {
            
            String propertiesRow = row_tokenizer.nextToken();
                                   
            if (debugMode)
                logger.debug("[PropertiesReader] propertiesRow: "
                        + propertiesRow);
            
            // Lines whose first non-blank character is # are comments.
            if (propertiesRow.trim().startsWith("#"))
                continue;
            
            // Rows without = have no key and are skipped silently.
            if (propertiesRow.indexOf("=") == -1)
                continue;
            
            // Only the first = separates key and value, so "url = a=b" gives key "url" and value
            // "a=b".
            String id = propertiesRow.substring(0, propertiesRow.indexOf("=")).trim();
            
            // Replacing \r before the trim removes the carriage return left by Windows line
            // endings.
            String value = propertiesRow
                    .substring(propertiesRow.indexOf("=") + 1,
                            propertiesRow.length()).replace('\r', ' ').trim();
            
            // A fresh Property for each row, created through the constructor that prepareClass
            // checked.
            Property params = getNewPropertyInstance(con);
            
            params.initialize(value);
            
            // For example, the row "url=x" in file "db.properties" is stored under "db.url".
            String full_key = key_part + "." + id;
            
            PropertyContainer.addProperty(full_key, params);
        }
        
        return true;
    }
    
    /**
     * Expects "directory", "classname" and "user_id" in the parameters and always returns null, so
     * callers must check getStatus.
     */
    public X4Document execute(Hashtable parameters) {
    	
    	  
        if (debugMode)
            logger.debug("[PropertiesReader] parameters: "
                    + parameters.toString());
        
        String rel_directory = (String) parameters.get("directory");
        
        String className = (String) parameters.get("classname");
        
        String user_id = (String) parameters.get("user_id");
        
        String x4_repository_path = X4ConfigFactory.get().getValue(
                "x4.xstore.repositoryPath");
        
        boolean result = true;
        
        if (debugMode)
            logger.debug("[PropertiesReader] directory: " + rel_directory
                    + " classname: " + className + " x4_repository_path: "
                    + x4_repository_path);
        
        // Each required value that is missing or blank logs a message, sets status -1 and returns
        // before the file system is touched.
        if (x4_repository_path == null
                || x4_repository_path.trim().length() == 0) {
            logger.error(MessageFormat.format(PropertiesReader.bundle
                    .getString("general_missing_parameter"),
                    "PropertiesReader", "x4_repository_path"));
            status = -1;
            return null;
        }
        
        if (rel_directory == null || rel_directory.trim().length() == 0) {
            logger.error(MessageFormat.format(PropertiesReader.bundle
                    .getString("general_missing_parameter"),
                    "PropertiesReader", "rel_directory"));
            status = -1;
            return null;
        }
        
        if (className == null || className.trim().length() == 0) {
            logger.error(MessageFormat.format(PropertiesReader.bundle
                    .getString("general_missing_parameter"),
                    "PropertiesReader", "className"));
            status = -1;
            return null;
        }
        
        // Normalises the slashes, so repository "/repo", user "u1" and directory "props" give
        // "/repo/u1/props".
        if (!rel_directory.startsWith("/"))
            rel_directory = "/" + rel_directory;
        
        if (!x4_repository_path.endsWith("/"))
            x4_repository_path = x4_repository_path + "/";
        
        String full_path = x4_repository_path + user_id + rel_directory;
        
        if (debugMode)
            logger.debug("[PropertiesReader] full path: " + full_path);
        
        // A null constructor means the class could not be loaded or instantiated, or is not a
        // Property.
        Constructor con = prepareClass(className);
        
        if (con != null)
            result = loadProperties(full_path, con);
        else
            result = false;

        if (!result)
            status = -1;

        return null;
    }
    
    public int getStatus() {
        return status;
    }
    
    public boolean Activate() {
        return true;
    }
    
    public boolean Passivate() {
        return true;
    }
    
    public void init() {
    }
    
    /**
     * Loads the class, takes its public no-arg constructor and builds one trial instance. Returns
     * the constructor only if that instance is a Property; otherwise it logs the failure and
     * returns null.
     */
    private Constructor prepareClass(String classname) {
        
        Class c = null;
        
        Object o = null;
        
        Constructor cons = null;
        
        try {
            
            // load the class and check that its no-arg constructor
            // produces a Property instance
            
            c = Class.forName(classname);
            
            Class[] formparams = new Class[] {};
            
            cons = c.getConstructor(formparams);
            
            Object[] actargs = new Object[] {};
            
            // The trial object serves only the type check below and is then dropped.
            o = cons.newInstance(actargs);
            
        } catch (ClassNotFoundException cnfe) {
            
            logger.error(MessageFormat.format(PropertiesReader.bundle
                    .getString("class_not_found"), classname, cnfe.getMessage()),
                    cnfe);
            
        } catch (IllegalAccessException iae) {
            
            logger.error(MessageFormat.format(PropertiesReader.bundle
                    .getString("illegal_access"), classname), iae);
            
        } catch (InstantiationException ie) {
            
            logger.error(MessageFormat.format(PropertiesReader.bundle
                    .getString("instantiation_error"), classname), ie);
            
        }
        
        catch (Exception e) {
            // Other failures are logged generically, for example NoSuchMethodException when there
            // is no public no-arg constructor, or InvocationTargetException from the constructor.
            LogHelper.generalError(e);
        }
        
        if (o == null)
            return null;
        
        else if (o instanceof Property)
            return cons;
        
        return null;
    }
    
    /**
     * Creates a new instance with the stored constructor; returns null when construction fails or
     * the object is not a Property.
     */
    private Property getNewPropertyInstance(Constructor con) {
        
        Object[] actargs = new Object[] {};
        
        Object o = null;
        
        try {
            
            o = con.newInstance(actargs);
            
        } catch (IllegalArgumentException e) {
            
            logger.error(MessageFormat.format(PropertiesReader.bundle
                    .getString("illegal_argument"), con.getClass().getName()),
                    e);
        } catch (InstantiationException e) {
            
            logger.error(MessageFormat.format(PropertiesReader.bundle
                    .getString("instantiation_error"), con.getClass().getName()),
                    e);
        } catch (IllegalAccessException e) {
            
            logger.error(MessageFormat.format(PropertiesReader.bundle
                    .getString("illegal_access"), con.getClass().getName()), e);
        } catch (InvocationTargetException e) {
            
            logger.error(MessageFormat
                    .format(PropertiesReader.bundle
                            .getString("invocation_target"), con.getClass()
                            .getName()), e);
        }
        
        if (o != null && o instanceof Property)
            return (Property) o;
        
        else
            return null;
    }
}
