/*
 * Reads files in one of two modes chosen by input_type. In "directory" mode the files under path
 * that match the filter are handed to Utils.copyAll for transfer to dir, and the call returns
 * null. In any other mode a single file is read whole by receiveFile and returned as a document;
 * documentname names that file, or Utils.getDocName picks it from the filter. In both modes the
 * delete parameter decides whether the source is removed. status is set to 0 when no file matches
 * in single-file mode, and to -1 on missing parameters, missing files or failed reads; success
 * leaves it unchanged.
 */
package de.lanritro.integration.adapter.filesystem;

import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.util.FSUtils;
import de.lanritro.integration.util.x4documents.MimeTypeUtils;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ReceiveCommand implements Command {
	private static final Logger logger = Logger.getLogger( ReceiveCommand.class);
	private static final ResourceBundle bundle = ResourceBundle.getInstance( "de/lanritro/integration/general_bundle");

	private int status = 1;

	private X4Document receive(Map parameters) {
		// max is parsed before any other check, so non-numeric text throws NumberFormatException
		// out of execute even when path is missing. An empty value means 1 and "*" means 0.
		String str_max = (String)parameters.get( "max" );
		int max;
		if( ( str_max == null) || ( str_max.length() == 0)) {
			max = 1;
		} else {
			if(str_max.equalsIgnoreCase("*")) {
				max = 0;
			} else {
				max = Integer.parseInt( str_max );
			}
		}
		String path = (String)parameters.get( "path" );
		if( path == null) {
			logger.error(MessageFormat.format( bundle.getString( "general_action_missing_parameter" ), MDC.getActionLabel(), "path" ) );
			status = -1;
			return null;
		}
		String filter = (String)parameters.get( "filter" );
		if( filter != null) {
			filter = filter.trim();
		}
		String str_delete = (String)parameters.get( "delete");
		// if parameter delete is missing or it is not true|false -> error
		 if( (str_delete == null) ||  !( str_delete.equalsIgnoreCase( "true" ) || str_delete.equalsIgnoreCase( "false" ))) {
			logger.error(MessageFormat.format( bundle.getString( "general_action_missing_parameter" ), MDC.getActionLabel(), "delete" ) );
			status = -1;
			return null;
		}

		boolean delete = false;
		if( str_delete.equalsIgnoreCase( "true" ) ) {
			// delete the source after reading
			delete = true;
		}
		if( str_delete.equalsIgnoreCase( "false" ) ) {
			// keep the source
			delete = false;
		}

		// if input_type is not set then default behaviour
		String input_type = (String) parameters.get("input_type");
		// Without input_type the mode follows max: the default max of 1 selects single-file mode,
		// while "*" or any other number selects directory mode.
		if(input_type == null) {
			if(max == 1) {
				input_type = "modules";
			} else {
				input_type = "directory";
			}
		}
		if(input_type.equals("directory")) {
			if((filter == null) || (filter.length() == 0)) {
				filter = "*";
			}
			String dir = (String) parameters.get("dir");
			if (dir == null) {
				logger.error(MessageFormat.format(bundle.getString("general_action_missing_parameter"), MDC.getActionLabel(), "dir"));
				status = -1;
				return null;
			}
			File file = new File(path);
			if (!file.exists()) {
				logger.error(MessageFormat.format(bundle.getString("xroute_dir_not_exists"), path));
				status = -1;
				return null;
			}			
			// On success this branch reaches the final return null with status untouched, so no
			// content is returned for copied files.
			if (Utils.copyAll(path, dir, filter, max, delete, false)) {
				logger.debug("iXroute receive successfull.");
			} else {
				status = -1;
				return null;
			}
		} else {
			String documentname = (String)parameters.get( "documentname" );
			if( ( ( documentname == null) || ( documentname.trim().length() == 0))
				&&  ( ( filter == null) || ( filter.trim().length() == 0))) {
				logger.error(MessageFormat.format( bundle.getString( "general_missing_parameter" ), "receive", "documentname or filter" ) );
				status = -1;
				return null;
			}
			// A blank documentname leaves the choice to Utils.getDocName. A null answer from it
			// means nothing matched and gives status 0 rather than an error.
			if((documentname == null) || (documentname.trim().length() < 1)) {
				documentname = Utils.getDocName(path, filter);
			}
			if(documentname == null) {
				logger.warn(MessageFormat.format( bundle.getString( "xroute_no_file_dir_filter" ), MDC.getActionLabel(), filter ));
				status = 0;
				return null;
			}
			if( path.endsWith( Utils.getFileSeparator() ) ) {
				path += documentname;
			} else {
				path += Utils.getFileSeparator() + documentname;
			}
			
			// check whether the file exists
			if(!new File(path).exists()) {
				logger.error(MessageFormat.format( bundle.getString( "general_file_not_found" ), MDC.getActionLabel(), path ));
				status = -1;
				return null;
			}		
			X4Document doc = receiveFile(path, delete);
			if(doc != null) {
				logger.debug("iXroute receive successfull.");
				return doc;
			} else {				
				status = -1;
				return null;
			}
		}
		return null;
	}

	/**
	 * Reads the whole file into one byte array and removes the file when delete is set. It then
	 * wraps the bytes with the JVM's file.encoding and the type from FSUtils.getMimeType. Any
	 * exception gives null, which receive turns into status -1.
	 */
	private X4Document receiveFile(String source, boolean delete) {
		File inputFile = new File(source);		
		X4Document doc = null;
		InputStream in = null;
		byte[] buf = new byte[0];
		byte[] tmp = null; 		
		try {
			in = new BufferedInputStream(new FileInputStream(inputFile));
			int bufLength = (int) inputFile.length();
			buf = new byte[bufLength];
			int len = 0;
			List data = null;
			len = in.read(buf, 0, bufLength);
			int b;
			// If another byte can be read after the expected length, the file has grown. The full
			// buffer, that byte and every later chunk are collected and joined below. For example,
			// a file measured at 10 bytes that now holds 13 yields chunks of 10, 1 and then the
			// last 2 bytes, which are joined into 13.
			if((b = in.read()) != -1){
				data = new ArrayList(24);
				data.add(buf);	
				buf = null;
				data.add(new byte[]{(byte) b});
				// available may return 0, so each chunk is at least 1 byte, which keeps the read
				// loop moving.
				bufLength = Math.max(in.available(), 1);
				buf = new byte[bufLength];
				while((len = in.read(buf, 0 ,bufLength)) != -1) {
					tmp = new byte[len];
					System.arraycopy(buf, 0, tmp, 0, len);
					data.add(tmp);
					tmp = null;
				}
			}
			in.close();	
			len = 0;
			if(data != null) {
				// file was longer than expected: join the collected chunks
				for(int i=0;i<data.size();i++) {
					len += ((byte[]) data.get(i)).length;		
				}
				buf = new byte[len];						
				len = 0;
				for(int i=0;i<data.size();i++) {
					tmp = (byte[]) data.get(i);
					System.arraycopy(tmp, 0, buf, len, tmp.length);
                    			len += tmp.length;
				}
			} 
			// The source is deleted after the stream is closed but before the document is built,
			// so an exception from createX4Document still leaves the file removed.
			if(delete) {
				inputFile.delete();
			}
			
			doc = X4DocumentFactory.createX4Document(buf, MimeTypeUtils.getIANAEncodingName(System.getProperty("file.encoding")), FSUtils.getMimeType(source));
		} catch (Exception ex) {
			logger.error(MessageFormat.format( bundle.getString( "xroute_xroutefilesystem_failed" ), "delete",  ex.getMessage()), ex);
			doc = null;
		} finally {
			if(in != null) {
				try {
					in.close();
				} catch(Exception ex) {
					// ignore
				}
			}
		}
		return doc;
	}

	@Override
	public X4Document execute(Map parameters) {
		return this.receive( parameters);
	}

	@Override
	public int getStatus() {
		return status;
	}
}
