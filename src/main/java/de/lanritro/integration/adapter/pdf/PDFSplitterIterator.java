/*
 * Splits one PDF into a series of smaller PDFs and hands them out one at a time. The constructor
 * validates start, step and count, then precomputes every page range from the page count. getNext
 * returns the next range as its own document until the list is used up, and null afterwards. index
 * is the only moving state, so each instance makes a single pass.
 */
package de.lanritro.integration.adapter.pdf;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfReader;

import de.lanritro.integration.util.x4documents.X4Document;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is used internally by this package to create an iterator over 
 * page ranges of a certain PDF input document according to given parameters.
 * 
 */
public class PDFSplitterIterator {
	
	private int start, step, count;
	
	private boolean toXML, readPartially;
	
	private int index;
	
	private List pageRanges;
	
	private X4Document input;
	
	/**
	 * Creates an iterator over the input document.
	 * @param input The input PDF as a byte array or in XML format.
	 * @param start The first page
	 * @param step The step for the next page range
	 * @param count How many pages in the range
	 * @param toXML If the output should be in XML format
	 * @param readPartially If the PDF input should be read partially
	 * @throws IOException If there is something wrong with the PDF input.
	 */
	public PDFSplitterIterator(X4Document input, String start, String step, String count, boolean toXML, boolean readPartially) throws IOException{
		// Non-numeric text throws NumberFormatException. Values of zero or below are rejected,
		// which also keeps the range loop from running forever.
		this.start = Integer.parseInt(start);
		if (this.start <= 0) throw new IllegalArgumentException("The value of start must be greater than 0.");
		this.step = Integer.parseInt(step);
		if (this.step <= 0) throw new IllegalArgumentException("The value of step must be greater than 0.");
		this.count = Integer.parseInt(count);
		if (this.count <= 0) throw new IllegalArgumentException("The value of count must be greater than 0.");
		this.toXML = toXML;
		index = 0;
		this.input = input;
		this.readPartially = readPartially;
		
		createPageRangesList();
	}
	
	/**
	 * Returns the next page range or null if there is no next page range
	 * @return The next page range as a PDF document, or null.
	 * @throws IOException If the PDF input cannot be read.
	 * @throws DocumentException If the output document cannot be created.
	 */
	@SuppressWarnings("deprecation")
	public X4Document getNext() throws IOException, DocumentException{
		// A fresh reader is opened on every call because selectPages below narrows it in place. It
		// is opened even when the ranges are already exhausted.
		PdfReader reader = Tool.reader(input, readPartially);
		if (index >= pageRanges.size()){
			return null;
		} else {
			String range = (String)pageRanges.get(index);
			index++;
			reader.selectPages(range);
			Document document = new Document();
			//use stream
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			PdfCopy destination = new PdfCopy(document, out);
			document.open();
			int nrPages = reader.getNumberOfPages();
			for (int i = 0; i < nrPages; ){
				destination.addPage(destination.getImportedPage(reader, ++i));
			}
			document.close();
			return Tool.outputOfPDF(out, toXML);
		}
	}
	
	/**
	 * Works out a certain page range according to the arguments start, step and count.
	 * @param i The index of the page range
	 * @return The page range (e.g. 1-6)
	 */
	private String createRangeString(int i){
		// Example with start 1, step 5, count 3: index 0 gives "1-3", index 1 gives "6-8", index 2
		// gives "11-13". When step is smaller than count, the ranges overlap.
		int begin = start+i*(step);
		return begin+"-"+((begin+count)-1);
	}
	
	/**
	 * Works out the whole list of page ranges (at first!).
	 * @throws IOException If the PDF input cannot be read.
	 */
	private void createPageRangesList() throws IOException{
		PdfReader reader = Tool.reader(input, readPartially);
		int nrPages = reader.getNumberOfPages();
		pageRanges = new ArrayList();
		// A range is added while its first page lies within the document. With 12 pages, the
		// example above stops after "11-13" because 16 exceeds 12, and the last range may reach
		// beyond the final page.
		for (int i = 0; (start+i*(step)) <= nrPages; i++){
			String range = createRangeString(i);
			pageRanges.add(range);
		}
	}
}
