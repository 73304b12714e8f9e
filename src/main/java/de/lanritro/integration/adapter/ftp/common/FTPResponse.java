/*
 * Carries the outcome of an FTP run (status code, error message strings, transferred FTPFile list
 * and total time) and converts it to and from XML. getDocument builds a response root with status,
 * then transfer holding totalTime and one file element per file, then exceptions only when there
 * are any. parse reads the same structure back into this object. The lists are raw: exceptions
 * must hold Strings and files must hold FTPFiles, because both methods and FTPCommandResult cast
 * their elements.
 */
package de.lanritro.integration.adapter.ftp.common;

import de.lanritro.integration.util.X4XMLReaderFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class FTPResponse {
	private static final String TOTAL_TIME = "totalTime";
	private static final String EXCEPTION = "exception";
	private static final String EXCEPTIONS = "exceptions";
	private static final String TRANSFER = "transfer";
	private static final String STATUS = "status";
	private static final String RESPONSE = "response";
	
	private static final DocumentFactory factory = DocumentFactory.getInstance();
	
	/**
	 * Message strings; getDocument casts each entry to String.
	 */
	public List exceptions = new ArrayList();
	public int status = FTPConstants.STATUS_BEFORE_STARTING;
	public List files = new ArrayList();
	public long totalTime;
	
	public Document getDocument() {
		Document doc = factory.createDocument();
		Element response = factory.createElement(RESPONSE);
		doc.setRootElement(response);
		
		Element status = factory.createElement(STATUS);
		Element transfer = factory.createElement(TRANSFER);
		Element ex = factory.createElement(EXCEPTIONS);
		
		response.add(status);
		status.setText(Integer.toString(this.status));
		response.add(transfer);
		
		// An empty list produces no exceptions element, and parse treats a missing element as no
		// exceptions.
		if (!exceptions.isEmpty()) {
			response.add(ex);		
			for (int i = 0; i < exceptions.size(); i++) {
				Element e = factory.createElement(EXCEPTION);
				e.setText((String)exceptions.get(i));
				ex.add(e);
			}
		}
		
		Element e = factory.createElement(TOTAL_TIME);
		e.setText(Long.toString(totalTime));
		transfer.add(e);
		
		for (int i = 0; i < files.size(); i++) {
			FTPFile f = (FTPFile)files.get(i);
			transfer.add(f.toElement());
		}
		
		return doc;
	}
	
	/**
	 * Both lists are cleared first, but status and totalTime keep their previous values when their
	 * elements are absent from the input.
	 */
	public void parse(InputStream doc) {
		exceptions.clear();
		files.clear();
		SAXReader reader = X4XMLReaderFactory.createSAXReader();
		try {
			Document document = reader.read(doc);
			Element response = (Element)document.selectSingleNode(RESPONSE);
			Element transfer = (Element)response.selectSingleNode(TRANSFER);
			Element status = (Element)response.selectSingleNode(STATUS);
			Element exceptions = (Element)response.selectSingleNode(EXCEPTIONS);
			
			if (status!=null) this.status = Integer.parseInt(status.getText());
			
			if (transfer!=null) {
				Element time = (Element)transfer.selectSingleNode(TOTAL_TIME);
				if (time!=null) this.totalTime = Long.parseLong(time.getText());				
				// Each file element is turned into an FTPFile by its Element constructor, in
				// document order.
				List fileNodes = transfer.selectNodes("file");
				for (int i = 0; i < fileNodes.size(); i++) {
					Element file = (Element)fileNodes.get(i);
					this.files.add(new FTPFile(file));
				}
			}			
			
			if (exceptions!=null) {
				List nodes = exceptions.selectNodes(EXCEPTION);
				for (int i = 0; i < nodes.size(); i++) {
					Element e = (Element)nodes.get(i);
					this.exceptions.add(e.getText());
				}
			}
		} catch (DocumentException e) {
			// A parse error is only printed, so the caller is left with empty lists and the
			// previous status and time.
			e.printStackTrace();
		}
	}
	
	public String toString() {
		return "FTPResponse. status: '" + this.status + "' totalTime: '" + totalTime + "' files: '" + this.files + "' exceptions: '" + this.exceptions + "'";
	}
}
