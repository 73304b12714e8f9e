/*
 * Deletes directories and reports the outcome through getStatus: 1 for success, 0 when there is
 * nothing to delete, and -1 for an error. The target is either the one entry named by documentname
 * under path, or up to max entries under path that match the filter. execute runs deldir and
 * always returns null, so callers must read getStatus after each call. A non-empty directory is
 * emptied first by the recursive deleteFilesInDir, but only when the delete parameter is "true".
 * That helper also writes status directly when it fails.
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

public class DirectoryDeleteCommand implements Command {
	private static final Logger logger = Logger.getLogger( DirectoryDeleteCommand.class);
	private static final ResourceBundle bundle = ResourceBundle.getInstance( "de/lanritro/integration/general_bundle");

	/**
	 * Each run of deldir sets this back to 1 first; both branches then only lower it, so a
	 * reused instance reports the outcome of the latest run.
	 */
	private int status = 1;

	
	/**
	 * documentname takes precedence: filter and max are read only when documentname is missing or
	 * blank, and at least one of the two must be non-blank.
	 */
	private void deldir(Map parameters) {
		status = 1;
		String path = (String)parameters.get( "path" );
		if( path == null) {
			logger.error(MessageFormat.format( bundle.getString( "general_action_missing_parameter" ), MDC.getActionLabel(), "path" ) );
			status = -1;
			return;
		}
		String documentname = (String)parameters.get( "documentname" );
		String filter = (String)parameters.get( "filter" );
		// Blank means empty after trim, so a documentname of "  " with no filter ends here with
		// status -1.
		if( ( (documentname == null) || ( documentname.trim().length() == 0)) && ( ( filter == null) || filter.trim().length() == 0)) {
			logger.error(MessageFormat.format( bundle.getString( "general_missing_parameter" ), "deldir", "documentname" ) );
			status = -1;
			return;
		}
		// The trailing separator lets documentname be appended directly further down.
		if( !path.endsWith( Utils.getFileSeparator() )) {
			path += Utils.getFileSeparator() ;
		}
		if( (documentname == null) || ( documentname.trim().length() == 0)) {
			String str_max = (String)parameters.get( "max" );			
			int max;
			// A missing or empty max means one match, and "*" maps to 0, which the loop treats as
			// no limit. Any other text goes to Integer.parseInt, whose NumberFormatException isn't
			// caught and leaves execute.
			if( ( str_max == null) || ( str_max.length() == 0)) {		
				max = 1;
			} else {
				if(str_max.equalsIgnoreCase("*")) {
					max = 0;
				} else {
					max = Integer.parseInt( str_max );
				}
			}
			File file = new File(path);
			if(file.exists() && file.isDirectory()) {
				File[] fileList = file.listFiles();
				ArrayList filteredFiles = Utils.getFilesForFilter(fileList, filter);
				if(filteredFiles.size() == 0) {
					logger.warn(MessageFormat.format( bundle.getString( "xroute_no_file_dir_filter" ), MDC.getActionLabel(), filter ));
					status = 0;
					return;
				} else {		
					int counter = 0; 
					// Only directories are deleted and counted; matching plain files are skipped
					// without using up max. With max 2 and matches file a, dir b, dir c, dir d in
					// list order, b and c are removed and d stays. A negative max deletes nothing,
					// because counter < max never holds and max isn't 0.
					for(int i = 0; i < filteredFiles.size(); i++) {
						File tmpFile = (File)filteredFiles.get(i);
						if( ( counter < max ) || ( max == 0 ) ) {
							if(!tmpFile.isFile()) {
								if(tmpFile.list().length != 0) {
									boolean delete = false;
		       	      				// A missing delete parameter makes the call on the null value
		       	      				// throw, and the catch turns that into false.
		       	      				try {
										delete = ((String)parameters.get("delete")).equalsIgnoreCase("true");
									} catch (Exception e) {
										delete = false;
									}

		       	      				if(delete) {
		       	      					File[] nestedFileList = tmpFile.listFiles();
		       	      					// A failure here sets -1, but the loop still tries to
		       	      					// remove the directory itself and goes on with the
		       	      					// remaining matches.
		       	      					if(!this.deleteFilesInDir(nestedFileList)) {
		       	      						status = -1;
		       	      					}	
		       	      				} else {
										logger.error(MessageFormat.format( bundle.getString( "xroute_cannot_delete_dir" ), MDC.getActionLabel(), tmpFile.getAbsolutePath()) );
										status = -1;
									}
								}
								if(tmpFile.delete()) {
									logger.debug("Directory " + tmpFile.getAbsolutePath() +  " successfully deleted.");
								} else {
									logger.error(MessageFormat.format( bundle.getString( "xroute_xroutefilesystem_failed" ), "deldir",  "Directory: " + tmpFile.getAbsolutePath() + " is write protected." ));
									status = -1;
								}
								counter++;
							}							
						}
					}
				}				
			} else {
				logger.error(MessageFormat.format( bundle.getString( "xroute_path_not_dir" ), MDC.getActionLabel(), path ));
				status = -1;
				return;
			}
		} else { 
			path += documentname;
			File file = new File(path);
			// A target that doesn't exist gives status 0, not -1, even though it is logged as an
			// error.
			if(!file.exists()) {
				logger.error(MessageFormat.format( bundle.getString( "xroute_cannot_delete_dir2" ), MDC.getActionLabel(), path));
				status = 0;
				return;
			}
			// File.list returns null for anything that isn't a directory, so a plain file named by
			// documentname skips this block and is deleted directly.
			if((file.list() != null) && (file.list().length != 0)) { 
				boolean delete = false;
   				try {
    					delete = ((String)parameters.get("delete")).equalsIgnoreCase("true");
				} catch (Exception e) {
					delete = false;
				}
				if(!delete) {
					logger.error(MessageFormat.format( bundle.getString( "xroute_cannot_delete_dir" ), MDC.getActionLabel(), path ));
					status = -1;
					return;
				} else {
	       			File[] fileList = file.listFiles();
	       			if(!this.deleteFilesInDir(fileList)) {
	       				status = -1;
	       				return;
	       			}
				}
			}			
			if(file.delete()) {
				logger.debug("Directory " + path +  " successfully deleted.");
				status = 1;
				return;
			} else {
				logger.error(MessageFormat.format( bundle.getString( "xroute_xroutefilesystem_failed" ), "deldir",  "Directory: " + path + " is write protected." ));
				status = -1;
				return;
			}		
		}
 	}
	
	/**
	 * Deletes all files and directories in the list, recursively
	 * @param fileList the entries to delete, may be null
	 * @return true if successful 
	 */
	private boolean deleteFilesInDir(File[] fileList) {
		if(fileList != null) {
			// Stops at the first entry it can't delete and returns false; entries removed before
			// that stay removed. Subdirectories are emptied depth first before their own delete,
			// since File.delete fails on a non-empty directory.
			for(int j = 0; j<fileList.length; j++) {
				if(fileList[j].isFile()) {
					if(fileList[j].delete()) {
       					logger.debug("deleting file: " + fileList[j].getAbsolutePath());
       	      		} else {
						logger.error(MessageFormat.format( bundle.getString( "xroute_xroutefilesystem_failed" ), "deldir",  "Directory: " + fileList[j] + " is write protected." ));
						status = -1;
						return false;
       	      		}
				} else {
					if(fileList[j].list().length != 0) {
						if(!this.deleteFilesInDir(fileList[j].listFiles())) {
							logger.error(MessageFormat.format( bundle.getString( "xroute_xroutefilesystem_failed" ), "deldir",  "Directory: " + fileList[j] + " is write protected." ));
							status = -1;
							return false;
						}
					}
					if(fileList[j].delete()) {
       					logger.debug("Directory " + fileList[j].getAbsolutePath() +  " successfully deleted.");
					} else {
						logger.error(MessageFormat.format( bundle.getString( "xroute_xroutefilesystem_failed" ), "deldir",  "Directory: " + fileList[j] + " is write protected." ));
						status = -1;
						return false;
					}
				}
			}
		}
		return true;
	}
	
	@Override
	public X4Document execute(Map parameters) {
		this.deldir(parameters);		
		return null;
	}

	@Override
	public int getStatus() {
		return status;
	}
}
