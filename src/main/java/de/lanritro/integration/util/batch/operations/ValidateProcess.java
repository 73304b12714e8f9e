/*
 * Reads a process, runs ConfigChecker.checkWorkflow on it and logs at debug level whether it is
 * valid. On failure it also logs a text form of the /Workflow/validation element. When
 * saveValidation is set, the document is written back to the same file whatever the outcome. An
 * unreadable file is logged and skipped without writing.
 */
package de.lanritro.integration.util.batch.operations;

import de.lanritro.integration.util.validator.ConfigChecker;
import de.lanritro.integration.util.validator.XML2PlainText;

import java.io.File;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;

public class ValidateProcess implements Operation {

	private Document process;
	private final static Logger logger = Logger.getLogger(ValidateProcess.class);
	private ReadDocument readDoc = new ReadDocument();
	private boolean saveValidation;

	public ValidateProcess(boolean saveValidation) {
		this.saveValidation = saveValidation;
	}

	public void apply(File file) {
		// A fresh reader per call, so a failed read cannot leave the previous file's document in
		// place.
		readDoc = new ReadDocument();
		readDoc.apply(file);
		process = readDoc.getDocument();
		if(process == null) {
			logger.debug("[FAIL] Process \""+file.getAbsolutePath()+"\" could not be read.");
			return;
		}
		validateProcess(file.getAbsolutePath());
		if(saveValidation)
			new WriteDocument(process).apply(file);
	}

	private void validateProcess(String path) {
		boolean isValid = false;
		try {
			// An exception from the checker is printed and counted as invalid, since isValid stays
			// false.
			isValid = ConfigChecker.checkWorkflow(process);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(!isValid) {
			Element validationResult = (Element)process.selectSingleNode("/Workflow/validation");
			logger.debug("[FAIL] Process \""+path+"\" is not valid.");
			logger.debug("[Error] "+XML2PlainText.validation2plainText(validationResult));
		}
		else {
			logger.debug("[OK] Process \""+path+"\" is valid.");
		}
	}

	public String summary() {
		return "";
	}
}
