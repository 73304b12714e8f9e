/*
 * Exposes a PDF splitter as a stepwise adapter: each call to doSplittIterator returns the next
 * result of one PDFSplitterIterator, kept in the ProcessContext so it survives between calls. The
 * first call builds the iterator from the incoming document and the Configuration values, and
 * later calls ignore their document. When the iterator yields null, the status becomes
 * timeout-exceeded and the context entry is removed, so the next call starts over. doClear drops
 * the entry early.
 */
package de.lanritro.integration.adapter.pdf;

import com.lowagie.text.DocumentException;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.ProcessContext;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 *	
 *	Wrapper fuer den PDF-Splitter-Iterator. (Der Iterator wird zwischen den Aufrufen im ProcessContext gehalten)
 *	
 */

public class PDFSplitterIteratorAdapter implements Adapter {

	private static final Logger logger = Logger.getLogger(PDFSplitterIteratorAdapter.class);
	private Status status;
	private final Configuration configuration = new Configuration();
	private long actionID;

	
	public void init(Status status, long actionID) throws AdapterException {
		this.status = status;
		this.actionID = actionID;
	}
	
	public Object getConfigurationBean() {
		return configuration;
	}
	
	public void cleanup() throws de.lanritro.integration.adapter.core.AdapterException {}

	/**
	 * erstellt/holt einen Splitter-Iterator fuer den aktuellen PdfReader und gibt das naechste Split-Ergebnis zurueck
	 * @param doc
	 * @return Bestandteil der aktuellen PDF
	 */
	public X4Document doSplittIterator(X4Document doc) {

		// Appending actionID gives each action its own iterator; doClear builds the same string
		// and must stay identical.
		String ref = "PDFSlitterIterator" + actionID;
		X4Document out = null;
		Object reader = ProcessContext.get(ref);
		if (reader == null) {
			try {
				// Any constructor failure becomes an error document holding the exception text,
				// and nothing is stored in the context, so the next call tries again.
				reader = new PDFSplitterIterator(doc, this.configuration.start, this.configuration.step, this.configuration.count,this.configuration.toXML, this.configuration.readPartially);
			} catch (Exception e) {
				logger.error("Some Problems during initialisation of PDFSplitterIterator object", e);
				status.setError();
				out = X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
				return out;
			}
			ProcessContext.set(ref, reader);
		}
	
		if (reader instanceof PDFSplitterIterator) {
			try {
				out = ((PDFSplitterIterator) reader).getNext();
			} catch (IOException e) {
				logger.error(e.getMessage(), e);
				status.setError();
				out = X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
				return out;
			} catch (DocumentException e) {
				logger.error(e.getMessage());
				status.setError();
				out = X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
				return out;
			}

			// A null from getNext ends the sequence and is reported as timeout-exceeded, not OK;
			// removing the key makes the following call build a new iterator from whatever
			// document it brings.
			if (out == null) {
				status.setTimeoutExceed();
				ProcessContext.remove(ref);
			} else {
				status.setOk();
			}
		} else {
			// The foreign entry stays in the context, so every later call fails the same way until
			// doClear removes it.
			logger.error("Context >" + ref + "< points to something that is not a PDFSplitterIterator");
			status.setError();
			out = null;
		}
		return out;
	}

	/**
	 * macht Iterator platt
	 * @param doc
	 * @return null
	 */
	public X4Document doClear(X4Document doc) {
		String ref = "PDFSlitterIterator" + actionID;
		// Always reports timeout-exceeded and returns null, whether or not an iterator existed; a
		// failing removal is only logged.
		status.setTimeoutExceed();
		try {
			ProcessContext.remove(ref);
		} catch (Exception e) {
			logger.error(e);
		}
		return null;
	}

	
	
	/**
	 * Konfigurationsklasse fuer die WebGui-Parameter
	 *
	 */
	public static class Configuration {
		private String start;
		private String step;
		private String count;
		private boolean toXML;
		private boolean readPartially;

		
		public void setStart(String x) {
			start = x;
		}
		
		public void setStep(String x) {
			step = x;
		}
		
		public void setCount(String x) {
			count = x;
		}
		
		public void setReadPartially(String value) {
			// Only "true", in any case, gives true; null or other text gives false.
			readPartially = Boolean.valueOf(value).booleanValue();
		}
		
		public void setToXML(String toXML) {
			this.toXML = Boolean.valueOf(toXML).booleanValue();
		}
	}
}
