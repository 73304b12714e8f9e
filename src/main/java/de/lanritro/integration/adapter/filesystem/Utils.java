package de.lanritro.integration.adapter.filesystem;

import de.lanritro.integration.adapter.routeutil.Globber;
import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.logging.i18n.ResourceBundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Static file-system helpers shared by the filesystem adapter commands.
 */
public class Utils 
{
	private final static Logger logger = Logger.getLogger(Utils.class);
	private static final ResourceBundle bundle = ResourceBundle.getInstance("de/lanritro/integration/general_bundle");
	/**
	 * Read once when the class loads.
	 */
	private static String fileSeparator = System.getProperty( "file.separator" );
	
	/**
	 * Filesystemabhaengiges Trennzeichen
	 * @return Trennzeichen
	 */
	public static String getFileSeparator() 
	{
		return fileSeparator;
	}

	/**
	 * Filtert eine uebergebene FileList mit uebergebenen Filter, ergibt Dateien und Verzeichnisse
	 * @param fileList Liste von Files
	 * @param filter Filter fuer Files
	 * @return gefilterte Dateifileliste
	 */
	public static ArrayList getFilesForFilter(final File[] fileList, final String filter)
	{
		return getFilesForFilter(fileList, filter, false);
	}
	
	/**
	 * Filtert eine uebergebene FileList mit uebergebenen Filter, ergibt ggf.
	 * nur Files
	 * @param fileList Liste von Files
	 * @param filter Filter fuer Files
	 * @return gefilterte Dateifileliste
	 */
	public static ArrayList getFilesForFilter(final File[] fileList, final String filter, final boolean onlyFiles)
	{
		ArrayList filteredList = new ArrayList();
		
		// A null list, as listFiles returns for a non-directory, yields an empty result.
		if (fileList!=null)
		{
			//Filterregeln aufbauen
			Globber glob = new Globber();
			// Each ";"-separated part of the filter is added as one match spec. filter must not be
			// null here.
			StringTokenizer stk = new StringTokenizer(filter,";");
			while (stk.hasMoreTokens())
			{
				glob.addMatchSpec(stk.nextToken());
			}
			for (int i=0;i<fileList.length;i++)
			{
				String fileName = fileList[i].getName();
				if (glob.isFileMatched(fileName))
				{
					// The two-argument overload keeps directories so that copyAll can recurse into
					// them, but only if the directory name itself matches the filter.
					if (onlyFiles)
					{
						if (fileList[i].isFile())
						{
							filteredList.add(fileList[i]);
						}
					}
					else
					{
						filteredList.add(fileList[i]);
					}
				}
			}
			return filteredList;
		}
		else
		{
			return filteredList;
		}
	}
	
    /**
     * Attempts to get a document (file) name for a given filesystem path (Directory)
     * @param path
     *           Filesystem directory path
     * @return Name of Document
     */
    public static String getDocName(String path, String filter)
    {
            try 
            {
            	String fileName=null;
            	File file = new File(path);
            	File[] fileList = file.listFiles();
            	// Returns null when path is not a listable directory, when nothing matches, or
            	// when any exception occurs.
            	if (fileList==null) return null;
            	if (filter!=null) filter = filter.trim();
    			if (filter==null || filter.length()==0) filter = "*";
            	
            	//Filterregeln aufbauen
            	Globber glob = new Globber();
            	StringTokenizer stk = new StringTokenizer(filter,";");

    			while (stk.hasMoreTokens())
    			{
    				// Patterns are tried one after another, so a file matching the first pattern
    				// wins over one matching a later pattern. Within a pattern the first file in
    				// listFiles order wins, and that order is not sorted.
    				glob.setMatchSpec(stk.nextToken());
    				
    				for (int i=0;i<fileList.length;i++)
                    {
    					if (fileList[i].isFile())
    					{
    						fileName = fileList[i].getName();
    						//nur erstes gefundenes File
    						if (glob.isFileMatched(fileName))
    						{
    							return fileName;
    						}
    					}
                    }
    	   		}
            	//File not found
            	return null;
            }
            catch (Exception e)
            {
            	return null;
            }
    }
	
	/**
	 * Kopiert/verschiebt ein oder mehrere Elemente eines Verzeichnisses in ein/ mehrere Elemente
	 * @param from Quellverzeichnis
	 * @param to Ziel
	 * @param filter Namensfilter
	 * @param max Maximalanzahl
	 * @param delete Datei loeschen?
	 * @param append Datei im Append Modus?
	 * @return false bei Fehler, sonst true
	 */
	public static boolean copyAll(String from, String to, final String filter, int max, boolean delete, boolean append)
	{
        int status  =  1;
        // The trailing separator makes to+fileName a path inside the target directory.
        if(!to.endsWith( getFileSeparator() ))
        {
            to = to + getFileSeparator();
        }

    	File file_from = new File(from);
    	File file_to = new File(to);
    	
    	//Test ob beide existieren
    	if (!file_from.exists())
        {
    		logger.error(MessageFormat.format(bundle.getString("xroute_dir_not_exists"),from));
            status = -1;
            return false;
        }
    	// The target directory must already exist at the top level; only nested directories are
    	// created.
    	if (!file_to.exists())
    	{
    		logger.error(MessageFormat.format(bundle.getString("xroute_dir_not_exists"),to));
    		status = -1;
    		return false;
    	}
    	
    	//Test ob beide Directories sind
    	if (!file_from.isDirectory())
        {
			logger.error(MessageFormat.format(bundle.getString("xroute_file_not_dir"),from));
			status = -1;
            return false;
        }
    	if (!file_to.isDirectory())
    	{
			logger.error(MessageFormat.format(bundle.getString("xroute_file_not_dir"),to));
			status = -1;
    		return false;
    	}
    	
    	File[] fileList = file_from.listFiles();
    	int counter = 0;
    	
        if (fileList != null && fileList.length != 0)
        {
        	ArrayList filteredFiles = getFilesForFilter(fileList,filter);
        	
        	// Nothing matching the filter counts as success, not as an error.
        	if (filteredFiles.size()==0)
        	{
        		logger.warn(MessageFormat.format(bundle.getString("xroute_no_file_dir_filter"),MDC.getActionLabel(),filter));
    			status = 0;
        		return true;
        	}

        	//Alle Dateien durchgehen, ggf. tiefer verzweigen
        	for (int i=0;i<filteredFiles.size();i++)
            {
        		File file = (File) filteredFiles.get(i);
                String fileName = file.getName();
                String fromFileName = file.getAbsolutePath();
                String toFileName = to+fileName;

                // max 0 means no limit. Once max is reached, later entries are skipped but the
                // loop still runs to the end. With max 2 and five files, only the first two in
                // listing order are copied.
                if (counter<max || max==0)
                {
                	//wenn File-> start Kopierwerk
                	if (file.isFile())
                	{
                		logger.debug("Copy " + fromFileName + " to " + toFileName);

                		if (!copyFile(fromFileName,toFileName,delete,append))
                		{
                			status = -1;
                		}
                		else
                		{
                			counter++;	
                		}
                	}
                	else //wenn Inhalte ein Directory mit Files darstellen, dann range
                	{
                		// counter is passed down and returned, so max applies across all
                		// subdirectories together. Failures inside nested directories set status too.
                		boolean[] failed = new boolean[1];
                		counter = nestedCopyAll(fromFileName,toFileName,filter,max,counter, delete,append,failed);
                		if (failed[0]) status = -1;
                	}
                }
                //else wg. Schleife hier kein break
            }
        	
        	// Failed copies do not stop the loop; the remaining files are still attempted before
        	// false is returned.
        	if (status==-1)
        	{
        		return false;
        	}
        }
    	else
        {
        	// An empty or unreadable source directory is also reported as success.
        	logger.warn(MessageFormat.format(bundle.getString("xroute_no_file_dir_filter"),MDC.getActionLabel(),filter));
        	status = 0;
        	return true;
        } 

        return true;
	}
	
	/**
	 * Tief gelegerte Files in einer Applikation kopieren, rekursiv ansichtig
	 * @param from Wurzel fuer rekursive Verzweigungen - Quelle
	 * @param to Wurzel fuer rekursive Verzweigungen - Ziel
	 * @param filter Namensfilter
	 * @param max Maximalanzahl
	 * @param failed failed[0] wird bei einem Fehler auf true gesetzt
	 * @return Zaehlvariable
	 */
	private static int nestedCopyAll(String from,String to,final String filter, int max, int counter, boolean delete, boolean append, boolean[] failed)
	{
		// Missing target subdirectories are created with mkdirs. If the source is missing or
		// creation fails, failed is set and counter is returned unchanged.
		if(!to.endsWith( getFileSeparator() ))
        {
            to = to + getFileSeparator();
        }

    	File file_from = new File(from);
    	File file_to = new File(to);
    	
    	//Quelle muss existieren, Ziel wird ggf. angelegt
    	if (!file_from.exists())
        {
    		logger.error(MessageFormat.format(bundle.getString("xroute_dir_not_exists"),from));
    		failed[0] = true;
            return counter;
        }
        else if(!file_to.exists())
        {
            if(!file_to.mkdirs())
            {
        		logger.error(MessageFormat.format(bundle.getString("xroute_xroutefilesystem_failed"), "copy", "Cannot create directory: "+  to));
        		failed[0] = true;
           		return counter;
            }
        }

    	
    	File[] fileList = file_from.listFiles();
    	
    	
        if (fileList != null && fileList.length != 0)
        {
        	ArrayList filteredFiles = getFilesForFilter(fileList,filter);
        	if (filteredFiles.size()==0)
        	{
        		// When no entry matches, the source directory is left in place even when delete is
        		// set.
        		return counter;
        	}

        	//Alle Dateien durchgehen und ggf. tiefer verzweigen
        	for (int i=0;i<filteredFiles.size();i++)
            {
        		File file = (File) filteredFiles.get(i);
                String fileName = file.getName();
                String fromFileName = file.getAbsolutePath();
                String toFileName = to+fileName;

                if (counter<max || max==0)
                {
                	//wenn File-> start Kopierwerk
                	if (file.isFile())
                	{
                		logger.debug("Copy " + fromFileName + " to " + toFileName);
                		if (copyFile(fromFileName,toFileName,delete,append))
                		{
                			counter++;	
                		}
                		else
                		{
                			failed[0] = true;
                		}
                	}
                	else //wenn dieses Directory wieder ein Directory mit Files darstellt
                	{
                		counter = nestedCopyAll(fromFileName,toFileName,filter,max,counter, delete,append,failed);
                	}
                }
                //else wg. Schleife hier kein break
            }
        }
        else
        {
        	if (delete)
        	{
        		// With delete set, the source directory is removed after its content has been
        		// handled. File.delete fails on a non-empty directory, so it disappears only once
        		// everything in it was moved.
        		file_from.delete();
        	}
        	return counter;
        }

        if (delete)
    	{
    		file_from.delete();
    	}
        
        return counter;
	}
	
    /**
     * Kopierroutine fuer einzelne Datei
     * @param source Quelldatei
     * @param target Zieldatei
     * @param delete Quelldatei nach dem Kopieren loeschen?
     * @param append Datei im Append Modus?
     * @return true bei Erfolg
     */
    private static boolean copyFile(String source, String target, boolean delete, boolean append) 
    {
        FileInputStream in = null;
        FileOutputStream out = null;
        File inputFile = null;
        File outputFile = null;
        boolean success = false;
        boolean renamed = false;

        try 
        {
            inputFile = new File(source);

            //Zielpuffer
            byte[] buffer = new byte[3072];

            //Eingabedatenstrom
            in = new FileInputStream(inputFile);

            //Grundlage fuer atomisches Schreiben
            //gemeinsam mit dem Flag append wird ggf. ein File im Append-Modus geöffnet
            //wird im FileOutputStream zum Anhängen mit übergeben
        	outputFile = new File(target+".tmp");
            // Same scheme as SendCommand.sendFile: an existing target is moved to the .tmp name,
            // appended to, and renamed back.
            if (append) 
            {
            	boolean pending = false;
            	try 
            	{
            		File original = new File(target);
            		pending = original.exists();
            		if (pending) renamed = original.renameTo(outputFile);
            	}
            	catch (Throwable t) {}
            	if (pending && !renamed) throw new IOException("unable to rename file");
            }
        	
        	//Handle Append mode
        	try 
        	{
        		out = new FileOutputStream(outputFile,append);
        	}
        	catch (Throwable t)
        	{
        		// If opening in append mode fails, the file is reopened in overwrite mode.
        		out = new FileOutputStream(outputFile);
        	}

            int count;
            while ((count = in.read(buffer, 0, buffer.length)) != -1) 
            {
                out.write(buffer, 0, count);
            }
            success = true;
        }
        catch(Exception e)
        {
        	logger.error(MessageFormat.format(bundle.getString("xroute_xroutefilesystem_failed"), "copy file", e.getMessage()), e );
        	success = false;
        }
        finally 
        {
            // Close down the streams and tidy up
            try 
            {
                // in is null if the source could not be opened; the exception is swallowed.
                in.close();
            } 
            catch(Exception e) {}
            
            try 
            {
                out.close();
            } 
            catch(Exception e) {}

            if (success) 
            {
                // If the first rename fails, the target is deleted and the rename tried once more.
                // If that also fails, false is returned.
                if( ! outputFile.renameTo( new File( target) ) )
                {
                	//Rename fehlgeschlagen: vorhandenes Ziel loeschen und erneut versuchen
                	File tempFile1;
                	tempFile1 = new File( target );
                	tempFile1.delete();
                	tempFile1 = null;
                	if (!outputFile.renameTo( new File( target) ) )
                	{
                		logger.error(MessageFormat.format(bundle.getString("xroute_xroutefilesystem_failed"), "copy file", "unable to rename file"), new Exception("unable to rename file"));
                		success = false;
                	}
                }
                if(delete && success)
                {
                    inputFile.delete();
                }
            }
            else if (renamed)
            {
            	// The existing target was moved to the temp name; move it back.
                outputFile.renameTo(new File(target));
            }
            else if (outputFile != null)
            {
            	// If writing failed then delete Output file.
                outputFile.delete();
            }
        } 
        return success;
    }
}
