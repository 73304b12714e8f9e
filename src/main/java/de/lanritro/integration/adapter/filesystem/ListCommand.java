/*
 * Lists the entries of the directory in path that match the filter parameter and returns them as
 * an XML document. The document has a list root with one file or directory element per match. Each
 * element carries the name as its text, and the modification time, size and hidden flag as
 * attributes. status is 0 with an empty list document when nothing matches. It is -1 with a null
 * result when path is missing or doesn't exist, or when any exception occurs while the list is
 * built.
 */
package de.lanritro.integration.adapter.filesystem;

import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.File;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class ListCommand implements Command {
	private static final Logger logger = Logger.getLogger( ListCommand.class);
	private static final ResourceBundle bundle = ResourceBundle.getInstance( "de/lanritro/integration/general_bundle");

	private int status = 1;

	private X4Document list(Map parameters) {
		Document doc = null;
		String path = (String)parameters.get( "path" );
		if( path == null) {
			logger.error(MessageFormat.format( bundle.getString( "general_action_missing_parameter" ), MDC.getActionLabel(), "path" ) );
			status = -1;
			return null;
		}

		if( !path.endsWith( Utils.getFileSeparator() ) ) {
			path += Utils.getFileSeparator() ;
		}

		String filter = (String)parameters.get( "filter" );
		if( filter != null) {
			filter = filter.trim();
		}
		// A missing or blank filter becomes "*", which is passed to Utils.getFilesForFilter as the
		// match pattern.
		if((filter == null) || (filter.length() == 0)) {
			filter = "*";
		}
		try {
			File file = new File(path);
			// listFiles runs before the existence check; for a missing path it yields null, and
			// the exists test below then ends the call with -1.
			File[] fileList = file.listFiles();
			if(!file.exists()) {
				logger.error(MessageFormat.format( bundle.getString( "xroute_dir_not_exists" ), path ));
				status = -1;
				return null;
			} else {
				// An existing but empty directory ends in the else branch with status 0 and an
				// empty list. So does a path that is a plain file, for which listFiles is null.
				if( (fileList != null) &&  (fileList.length != 0)) {
					ArrayList filteredFiles = Utils.getFilesForFilter(fileList, filter);
					doc = DocumentHelper.parseText("<list/>");
					// Liste durchsuchen
					String fileName = null;
					boolean at_least_one = false;
					for( int i = 0; i < filteredFiles.size(); i++) {

						File tmpFile = (File) filteredFiles.get(i);
						fileName = tmpFile.getName();
						// Entries that are neither a file nor a directory are left out. If every
						// match is such an entry, at_least_one stays false and the result is the
						// empty list with status 0.
						if(tmpFile.isFile()) {
							Element elm_file = DocumentHelper.createElement("file");
							elm_file.setText(fileName);
							long lastModified = tmpFile.lastModified();
							// The formatter uses the default time zone, and its z pattern appends
							// that zone's short name. lastModifiedAsLong keeps the raw
							// milliseconds, where 0 means File.lastModified couldn't read the
							// time.
							SimpleDateFormat sdt = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss z");
							String str_date = null;
							try {
								str_date = sdt.format(new Date(lastModified));
							} catch (Exception ex) {
								// ignore
							}
							if(str_date == null) {
								str_date = "unknown";
							}
							elm_file.addAttribute("lastModifiedAsString", String.valueOf(str_date));
							elm_file.addAttribute("lastModifiedAsLong", String.valueOf(lastModified));
							elm_file.addAttribute("size", String.valueOf(tmpFile.length()));
							elm_file.addAttribute("hidden", String.valueOf(tmpFile.isHidden()));
							doc.getRootElement().add(elm_file);
							at_least_one = true;
						} else {
							if(tmpFile.isDirectory()) {
								Element elm_file = DocumentHelper.createElement("directory");
								elm_file.setText(fileName);
								long lastModified = tmpFile.lastModified();
								SimpleDateFormat sdt = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss z");
								String str_date = null;
								try {
									str_date = sdt.format(new Date(lastModified));
								} catch (Exception ex) {
									// ignore
								}
								if(str_date == null) {
									str_date = "unknown";
								}
								elm_file.addAttribute("lastModifiedAsString", String.valueOf(str_date));
								elm_file.addAttribute("lastModifiedAsLong", String.valueOf(lastModified));
								elm_file.addAttribute("size", String.valueOf(tmpFile.length()));
								elm_file.addAttribute("hidden", String.valueOf(tmpFile.isHidden()));
								doc.getRootElement().add(elm_file);
								at_least_one = true;
							}
						}
					}
					if(!at_least_one) {
						logger.warn(MessageFormat.format( bundle.getString( "xroute_no_file_dir_filter" ), MDC.getActionLabel(), filter ));
						status = 0;
						return X4DocumentFactory.createX4Document("<list/>", "UTF-8", "text/xml");
					}
				} else {
					logger.warn(MessageFormat.format( bundle.getString( "xroute_no_file_dir_filter" ), MDC.getActionLabel(), filter ));
					status = 0;
					return X4DocumentFactory.createX4Document("<list/>", "UTF-8", "text/xml");
				}
			}
		} catch (Exception ex) {
			logger.error(MessageFormat.format( bundle.getString( "xroute_xroutefilesystem_failed" ), "list",  ex.getMessage()), ex);
			status = -1;
			return null;
		}

		logger.debug( "file list complete." );
		logger.debug("iXroute list successfull.");
		// When the parsed document reports no encoding, UTF-8 is set so that the wrapper receives
		// a non-null encoding.
		if (doc.getXMLEncoding() == null) {
			doc.setXMLEncoding("UTF-8");
		}
		return X4DocumentFactory.createX4Document(doc, doc.getXMLEncoding(), "text/xml");
	}

	@Override
	public X4Document execute(Map parameters) {
		return this.list( parameters);
	}

	@Override
	public int getStatus() {
		return status;
	}
}
