/*
 * Deletes files in the directory named by "path": either the single file named by "documentname",
 * or, when that is blank, every file matching "filter". The outcome goes into status: 1 when
 * something was deleted, 0 when nothing was, and -1 on a missing parameter or an exception.
 * execute runs delete and returns null, so callers read the result through getStatus.
 */
package de.lanritro.integration.adapter.filesystem;

import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.util.x4documents.X4Document;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Map;

import org.apache.log4j.Logger;

public class DeleteCommand implements Command
{
	/**
	   * Logging facility for this class
	   */
	  private static final Logger logger = Logger.getLogger(DeleteCommand.class);
	  private static final ResourceBundle bundle = ResourceBundle.getInstance("de/lanritro/integration/general_bundle");
	  /**
	   * Every branch of delete overwrites this value, so after a run it reflects only that run.
	   */
	  private int status = 1;

	  private int delete(Map parameters)
	  {
	    String path = (String) parameters.get("path");
	    if (path == null)
	    {
	      logger.error( MessageFormat.format(  bundle.getString("general_action_missing_parameter")
	                                          ,MDC.getActionLabel()
	                                          ,"path")
	      );
	      status = -1;
	      return status;
	    }

	    String documentname = (String) parameters.get("documentname");
	    String filter = (String) parameters.get("filter");

	    // A non-blank documentname takes precedence; filter is required only when documentname is
	    // blank, and if both are blank the result is -1.
	    if (documentname == null || documentname.trim().length() == 0)
	    {
	      if (filter == null || filter.trim().length() == 0)
	      {
	        logger.error( MessageFormat.format(  bundle.getString("general_missing_parameter")
	                                            ,"delete"
	                                            ,"documentname")
	                                            );
	          status = -1;
	          return status;
	      }
	    }

	    // A separator is appended so that path plus documentname form a file path; for example
	    // "/tmp" and "a.txt" become "/tmp/a.txt" on Unix.
	    if (!path.endsWith(Utils.getFileSeparator()))
	      path += Utils.getFileSeparator();

	    try
	    {
	      File delFile = null;
	      if (documentname == null || documentname.trim().length() == 0)
	      {
	        File file = new File(path);
	        // listFiles returns null when the path is not a readable directory, and that case is
	        // treated like an empty directory, giving status 0.
	        File[] fileList  = file.listFiles();

	        if (fileList == null || fileList.length == 0)
	        {
	          logger.warn( MessageFormat.format(  bundle.getString("xroute_no_file_dir_filter")
	                                             ,MDC.getActionLabel()
	                                             ,filter)
	                                             );
	          status = 0;
	          return status;
	        }

	        if (filter != null)
	          filter = filter.trim();

	        if (filter == null || filter.length() == 0)
	          filter = "*";

	        // Utils.getFilesForFilter picks the entries that match the filter pattern.
	        ArrayList filteredList = Utils.getFilesForFilter( fileList, filter, true );

	        boolean at_least_one = false;

	        for (int i=0; i < filteredList.size(); i++)
	        {
	          File tmpFile = (File) filteredList.get(i);

	          // A file that fails to delete is only logged at debug level and skipped; status ends
	          // at 1 if any deletion succeeded, so 3 matches with 2 deleted still gives 1.
	          if (tmpFile.delete())
	          {
	            at_least_one = true;
	            logger.debug("deleting file: " +
	                tmpFile.getAbsolutePath());
	            status = 1;
	          } else
	            logger.debug("File not deleted: " +
	                tmpFile.getAbsolutePath());
	        }

	        if (!at_least_one)
	        {
	          logger.warn("No file deleted for : " + filter);
	          status = 0;
	          return status;
	        }

	      } else
	      {
	        path += documentname;
	        delFile = new File(path);

	        // File.delete returns false both for a missing file and for a failed delete, so either
	        // case gives status 0, not -1.
	        if (!delFile.delete()) {
	          logger.warn( "File not deleted: " +
	              delFile.getAbsolutePath());
	          status = 0;
	          return status;
	        }
	        else {
	        	status = 1;
	        }

	        delFile = null;
	      }
	    }
	    catch (Exception e)
	    {
	      // Any exception here, for example a SecurityException thrown by delete, is logged with
	      // its message and gives status -1.
	      logger.error( MessageFormat.format(  bundle.getString("xroute_xroutefilesystem_failed")
	                                          ,"delete"
	                                          ,e.getMessage())
	                                          ,e);
	      status = -1;
	      return status;
	    }

	    if (status == 1)
	    {
	      logger.debug("file delete complete.");
	      logger.debug("iXroute delete successfull.");
	    }

	    return status;
	  }

	/**
	 * @see de.lanritro.integration.adapter.filesystem.Command#execute(java.util.Map)
	 */
	public X4Document execute(Map parameters)
	{
		// The returned status is ignored here because getStatus exposes the same value from the
		// field.
		delete(parameters);
		return null;
	}

	/**
	 * @see de.lanritro.integration.adapter.filesystem.Command#getStatus()
	 */
	public int getStatus()
	{
		return status;
	}

} // DeleteCommand
