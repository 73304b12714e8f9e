/*
 * Walks a repository directory tree and checks each .wrf or .bpm file with
 * ConfigChecker.checkWorkflow. The result of each check is logged, with the validation element's
 * plain-text form when a check fails. The constructor sends all standard output and error to a
 * file before any check runs. ValidateProcesses then starts the recursion in ProcessCollection,
 * and main picks the mode from a leading flag.
 */
package de.lanritro.integration.util.batch;

import de.lanritro.integration.util.X4XMLReaderFactory;
import de.lanritro.integration.util.validator.ConfigChecker;
import de.lanritro.integration.util.validator.XML2PlainText;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class ProcessValidator {

	private static final Logger logger = Logger.getLogger(ProcessValidator.class);
	private File repository = null;
	private SAXReader reader = X4XMLReaderFactory.createSAXReader();
	/**
	 * When true, checkWorkflow is given the file path. Otherwise it is given the parsed Document.
	 */
	private boolean saveValidation = false;
	
	public ProcessValidator(String fileName, String repository, boolean saveValidation) {
		this.repository = new File(repository);
		this.saveValidation = saveValidation;

		try {
			// System.out and System.err are replaced for the whole JVM. If the file cannot be
			// opened, the stack trace goes to the original streams and they stay in place.
			FileOutputStream stream = new FileOutputStream(fileName);	
			PrintStream print = new PrintStream(stream);
			System.setErr(print);
			System.setOut(print);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public void ValidateProcesses() {
		// A repository that is missing or not a directory is skipped without any message.
		if ( repository.exists() && repository.isDirectory() ) {
			ProcessCollection(repository);
		}
	}
	
	/**
	 * Recurses depth-first into subdirectories. Files are taken in listFiles order.
	 */
	private void ProcessCollection(File collection) {
		File[] files = collection.listFiles();
		
		for ( int i=0; i<files.length; i++ ) {
			if ( files[i].isDirectory() ) {
				ProcessCollection(files[i]);			
			} else if ( files[i].isFile() ) {
				if (files[i].getName().endsWith(".wrf") || files[i].getName().endsWith(".bpm")){ 
					try {
						Document process = null;
						boolean validation = false;
						
						// In path mode the file is parsed only when the check fails, since the
						// document is needed only to read the validation element.
						if (saveValidation) {
							validation = ConfigChecker.checkWorkflow(files[i].getAbsolutePath());
							if ( !validation ) {
								process = reader.read(files[i]);
							}
						} else {
							process = reader.read(files[i]);
							
							validation = ConfigChecker.checkWorkflow(process);
						}
		
						if ( !validation ) {
							// The failure detail is read from the validation child of the
							// document's root element.
							Element validationResult = (Element)process.selectSingleNode("/*/validation");
		
				    		logger.debug("[FAIL] process " + files[i] + " is not valid."); //$NON-NLS-1$ //$NON-NLS-2$
				    		logger.debug("[Error] " + XML2PlainText.validation2plainText(validationResult)); //$NON-NLS-1$
						} else {
							logger.debug("[OK] process " + files[i] + " is valid."); //$NON-NLS-1$ //$NON-NLS-2$
						}
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (DocumentException e) {
						e.printStackTrace();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * The arguments are either outputFile repositoryDir, or -saveValidationResult outputFile
	 * repositoryDir. Example: "-saveValidationResult out.txt repo" builds a validator for out.txt
	 * and repo in path mode.
	 */
	public static void main(String[] args) {
		for ( int i=0; i<args.length; i++ ) {
			// These messages are logged before the constructor redirects the standard streams.
			logger.debug("Parameter " + i + ":" + args[i]); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		// the -saveValidationResult flag needs two further arguments
		if ( args.length < 2 || (args[0].equals("-saveValidationResult") && args.length < 3) ) {
			logger.debug(" Syntax is bad.");
		} else {
			ProcessValidator validator = null;
			if ( args[0].equals("-saveValidationResult") ) {
				validator = new ProcessValidator(args[1], args[2], true);
			} else {
				validator = new ProcessValidator(args[0], args[1], false);
			}
			validator.ValidateProcesses();
		}
	}
}
