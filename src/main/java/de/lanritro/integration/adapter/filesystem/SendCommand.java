/*
 * Writes one or more X4Documents to files, or copies directory contents, as directed by a
 * parameter map, and records the outcome in a status field. execute delegates to send, which reads
 * max, path, input_type and append. In "directory" mode send hands off to Utils.copyAll; otherwise
 * it writes each document in "input" through sendFile. sendFile writes to target+".tmp" and
 * renames that file onto the target afterwards. status starts at 1 and send only ever sets it to
 * -1, so one instance reports any earlier failure through getStatus.
 */
package de.lanritro.integration.adapter.filesystem;

import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.util.x4documents.X4Document;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class SendCommand implements Command 
{
	private final static Logger logger = Logger.getLogger(SendCommand.class);
	private static final ResourceBundle bundle = ResourceBundle.getInstance( "de/lanritro/integration/general_bundle" );
	/**
	 * Stays 1 until a failure sets it to -1; callers read it through getStatus after execute.
	 */
	private int status = 1;
	
	/**
	 * Returns null in directory mode and on early parameter errors. In single-document mode it
	 * returns the input even when writing failed, and in list mode it returns the last list
	 * element.
	 */
	private X4Document send(final Map parameters)
	{
		X4Document doc=null;

		
		String str_max = (String)parameters.get("max");
		int max;
		boolean append = false;
        String encoding = (String) parameters.get("encoding");

		//Entscheiden, ob max abgearbeitet werden soll oder nicht
		if (str_max!=null && str_max.length()!=0)
		{
			// "*" becomes 0, which Utils.copyAll treats as no limit through its check counter<max
			// || max==0.
			if (str_max.equalsIgnoreCase("*"))
			{
				max = 0;
			}
			else
			{
				// A non-numeric value makes parseInt throw NumberFormatException, which send does
				// not catch.
				max = Integer.parseInt(str_max);
			}
		}
		else
		{
			// With no max given, max is 1, so a missing input_type below also selects "modules".
			max=1;
		}

		String path = (String)parameters.get("path");
		if (path==null)
		{
			logger.error(MessageFormat.format(bundle.getString("general_action_missing_parameter"), MDC.getActionLabel(), "path"));
			status = -1;
			return doc;
		}

		String input_type = (String)parameters.get("input_type");
		if (input_type==null)
		{
			// For example, max="5" with no input_type selects directory copying, while an absent
			// max selects writing the document input.
			if (max == 1) input_type = "modules";
			else input_type = "directory";
		}
		
		//Append-Mode ?
		if (parameters.get("append")!=null)
		{
			String str_append = (String)parameters.get("append");
			// Any value other than "true" (case-insensitive) leaves append false.
			if (str_append.equalsIgnoreCase("true")) append = true;
		}
		
		if (input_type.equalsIgnoreCase("directory"))
		{
			String filter = (String)parameters.get("filter");
			if (filter!=null) filter = filter.trim();
			if (filter==null || filter.length()==0) filter = "*";

			String str_delete = (String) parameters.get("delete");
			// delete is mandatory here and must be "true" or "false"; a value such as "yes" is
			// logged as a missing parameter.
			if (str_delete==null || (!str_delete.equalsIgnoreCase("true") && !str_delete.equalsIgnoreCase("false")))
			{
				logger.error(MessageFormat.format(bundle.getString("general_action_missing_parameter"), MDC.getActionLabel(), "delete"));
				status = -1;
				return doc;
			}
			
			boolean delete = false;
			if (str_delete.equalsIgnoreCase("true")) delete = true;
			if (str_delete.equalsIgnoreCase("false")) delete = false;
			
			String dir = (String)parameters.get("dir");
			if ( dir==null )
			{
				logger.error(MessageFormat.format(bundle.getString("general_action_missing_parameter"), MDC.getActionLabel(), "dir"));
				status = -1;	
				return doc;
			}

			// copyAll also returns true when no file matched the filter, so that case is logged as
			// success here.
			if (Utils.copyAll(dir,path,filter,max,delete,append))
			{
				if (append) logger.debug("iXroute append successfull.");
				else logger.debug("iXroute send successfull.");
			}
			else status = -1;	
		}
		else
		{
			//ggf. File-Separator anfuegen
			if(!path.endsWith(Utils.getFileSeparator()))
			{
				// path is treated as a directory and the document name is concatenated onto it.
				path+=Utils.getFileSeparator();
			}

			if (parameters.get("input") != null)
		    {
			   if (parameters.get("input") instanceof X4Document)
		       {
				   //Es kam nur ein Modul rein
					doc = (X4Document)parameters.get("input");
					
					try		
					{
						String documentname = (String) parameters.get("documentname");
						if (documentname==null || documentname.length()==0)
						{
							logger.error(MessageFormat.format(bundle.getString("general_missing_parameter"), "send", "documentname"));
							status = -1;
							return doc;
						}
						//ggf. Dateinamen anfuegen
						path += documentname;
						
						// sendFile logs its own write errors and returns false; the catch below
						// handles the IOException its final rename can throw.
						if (sendFile(doc,path,append, encoding))
						{
							if (append) logger.debug("iXroute append successfull.");
							else logger.debug("iXroute send successfull.");
						}
						else status = -1;
					}
					catch (Exception e)  
					{
						status = -1;
						logger.error(MessageFormat.format(bundle.getString("xroute_xroutefilesystem_failed"), "send", e.getMessage()), e );
						return doc;
					}
					
				}
				else if (parameters.get("input") instanceof List)
				{
					//Es sind mehrere Module zum Schreiben da
					List listFiles = (List)parameters.get("input");
					Iterator filesIterator = listFiles.iterator();
					
					//Mehrere Dokumentennamen im Parameter erlaubt, dann ist Tokenizer noetig
					String documentname = (String) parameters.get("documentname");
					if (documentname==null || documentname.length()==0)
					{
						status = -1;
						return doc;
					}
					
					StringTokenizer doc_names = null;
					if (documentname != null && !documentname.equals("")) 
					{
						// Names are paired with list elements by position. For example,
						// "a.xml;b.xml" with three documents writes two files, and the third
						// document is skipped without any status change.
						doc_names = new StringTokenizer(documentname,";");
					}
					
					while (filesIterator.hasNext()) 
					{
						doc = (X4Document)filesIterator.next();
						
						try		
						{
							if (doc_names != null && doc_names.hasMoreTokens()) 
							{
								String doc_name = path;
								doc_name += doc_names.nextToken();
								
								if (sendFile(doc,doc_name,append, encoding))
								{
									if (append) logger.debug("iXroute append successfull.");
									else logger.debug("iXroute send successfull.");
								}
								else status = -1;
							}
						}
						catch (Exception e)  
						{
							status = -1;
							// A failed document does not stop the loop; the remaining documents
							// are still written.
							logger.error(MessageFormat.format(bundle.getString("xroute_xroutefilesystem_failed"), "send", e.getMessage()), e );
						}
					}
				}
			}
			else 
			{
				logger.error(MessageFormat.format(bundle.getString("general_missing_parameter"), "send", "input"));
				status = -1;
			}
		}    
		
		return doc;
	}

	/**
	 * Serializes the document, with the given encoding if non-blank, into memory, streams it into
	 * target+".tmp" in 3072-byte chunks, and renames the temp file onto target in the finally
	 * block.
	 */
	private boolean sendFile(final X4Document source, final String target, final boolean append, final String encoding) 
    throws IOException
	{
	    InputStream in = null;
	    FileOutputStream out = null;
	    boolean success = false;
	    File outputFile = null;
	    boolean movedOriginal = false;

	    try 
	    {
	    	//Zielpuffer
	    	byte[] buffer = new byte[3072];
            
	    	//Eingabedatenstrom
           
	    	// incl. encoding
            if (encoding != null && encoding.trim().length() > 0)
            {
                in = new ByteArrayInputStream(source.getAsByteArray(encoding));
            }
            else
            {
                in = new ByteArrayInputStream(source.getAsByteArray());
            }
	    	
	    	//Grundlage fuer atomisches Schreiben
            //gemeinsam mit dem Flag append wird ggf. ein File im Append-Modus geöffnet
            //wird im FileOutputStream zum Anhängen mit übergeben
        	outputFile = new File(target+".tmp");
            if (append) 
            {
            	try 
            	{
            		File original = new File(target);
            		// In append mode the existing target is moved onto the .tmp name so the
            		// following stream appends to its content. The rename result is kept.
            		if (original.exists()) movedOriginal = original.renameTo(outputFile);
            	}
            	catch (Throwable t) {}
            	// An existing target that could not be moved is reported as an error, so the write
            	// never starts without the original content in place.
            	if (!movedOriginal && new File(target).exists()) throw new IOException("unable to rename file");
            }
            
            try 
            {
        		// With append true the stream continues after the moved original content; if
        		// opening fails, a plain overwriting stream is tried instead.
        		out = new FileOutputStream(outputFile,append);
        	}
        	catch (Throwable t)
        	{
        		out = new FileOutputStream(outputFile);
        	}
        	
        	int count; 
	        while ((count = in.read(buffer,0,buffer.length)) != -1) 
	        {
	            out.write(buffer, 0, count);
	        }
	        
	        success = true;
	    	// The finally block still runs after this return; if its rename throws, that
	    	// IOException replaces the return value and reaches send.
	    	return success;
	    } 
	    catch(Exception e)
	    {
	       	logger.error(MessageFormat.format(bundle.getString("xroute_xroutefilesystem_failed"), "send", e.getMessage()), e );
	    	success = false;
	    	return success;
	    }
	    finally 
	    {
	      	// Close down the streams and tidy up
	      	try 
	      	{
	        	// in or out may still be null if an earlier step failed; the resulting exception
	        	// is swallowed.
	        	in.close();
	      	} 
	      	catch(Exception e) {}
	      	
	      	try 
	      	{
	        	out.close();
	      	} catch(Exception e) {}

	      	if (success) 
	        {
	          	// renameTo may fail when target already exists, so the target is deleted and the
	          	// rename is retried once.
	          	if( ! outputFile.renameTo( new File( target) ) )
	          	{
	          		//Rename fehlgeschlagen: vorhandenes Ziel loeschen und erneut versuchen
			        File tempFile1;
			        tempFile1 = new File( target );
			        tempFile1.delete();
			        tempFile1 = null;
			        
			        if ( ! outputFile.renameTo( new File(target) ) )
					{	        
			        // This exception escapes sendFile and is caught by the surrounding try in
			        // send.
			        throw new IOException( " Cannot rename to: " + target );
					}
	          	}
	        }
	      	else 
	      	{
	        	// If writing failed then move a moved original back, else delete Output file.
	        	if (movedOriginal) outputFile.renameTo(new File(target));
	        	else outputFile.delete();
	      	}
	    } 
	}


	/**
	 * Each call runs send once, and status carries over between calls on the same instance.
	 */
	public X4Document execute(final Map parameters) 
	{
		return send(parameters);
	}
	
	public int getStatus() 
	{
		return status;
	}
}
