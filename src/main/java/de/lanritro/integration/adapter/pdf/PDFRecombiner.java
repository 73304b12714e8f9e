/*
 * Builds a new PDF by copying pages from one or more source PDFs given in the input XML. PDF
 * children are the sources, each with a name. Every other child of the root is an instruction
 * processed in document order: Page copies one page, Range a span, All every page, and Empty
 * inserts blank pages from a template read once in the constructor. Instructions refer to a source
 * through their pdf attribute. Page-level I/O errors are logged and skipped, while unknown
 * elements, unknown aliases or bad numbers abort the whole job and return a document with the
 * exception text.
 */
package de.lanritro.integration.adapter.pdf;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.BadPdfFormatException;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfReader;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Element;

/**
 * Adapter to combine two or more PDF documents in any way.
 * 
 */
public class PDFRecombiner implements Adapter {

	private static Logger logger = Logger.getLogger(PDFRecombiner.class);

	private Status status;
	
	private final Configuration configuration = new Configuration(); 

	/**
	 * Shared by every Empty element; page 1 of this template is imported each time a blank page is
	 * needed.
	 */
	private PdfReader emptyPageReader;
	
	public static class Configuration {
		private boolean readPartially, toXML;

		public void setReadPartially(String readPartially) {
			this.readPartially = Boolean.valueOf(readPartially);
		}

		public void setToXML(String toXML) {
			this.toXML = Boolean.valueOf(toXML);
		}
	}
	
	/**
	 * Loads the empty page template used for empty elements.
	 */
	public PDFRecombiner() {
		try {
			// Read from the classpath; an IOException here leaves the reader null.
			emptyPageReader = new PdfReader(getClass().getClassLoader().getResourceAsStream("de/lanritro/integration/adapter/pdf/resources/EmptyPage.pdf"));
		} catch (IOException e) {
			logger.error(e.getMessage(),e);
			status.setError();
		}
	}
	
	public void init(Status status, long actionId) throws AdapterException {
		this.status = status;	
	}
	
	public Object getConfigurationBean() {
		return configuration;
	}
	
	public void cleanup() throws AdapterException {
		//nothing to do
	}
	
	/**
	 * Creates new PDF documents from other (existing) PDF documents in any way.
	 * You can pick single pages, page ranges, all pages, the even or odd pages of a range and empty pages.
	 * 
	 */
	public X4Document doRecombinePDF(X4Document input) {
		try {
			// The Document and PdfCopy write into out. The document must be open before pages are
			// added and closed before the buffer is read.
			Document document = new Document();
			//use stream
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			PdfCopy destination = new PdfCopy(document, out);
			document.open();

			Element root = input.getAsDocument().getRootElement();
			List<?> elements = root.elements();
			List<?> pdfs = getOnlyPdfElements(elements);
			
			// The instructions keep their order from the input, which fixes the page order of the
			// result.
			List<?> other = getOtherElements(elements, pdfs);
			for (int i = 0; i < other.size(); i++){
				//select one of the other elements
				Element pagesToAdd = (Element) other.get(i);
				if ("Empty".equals(pagesToAdd.getName())){
					addEmptyPage(pagesToAdd, destination);
				} else {
					//get alias
					String alias = getAlias(pagesToAdd); 
					/*
					 * select the PDF element 
					 * that is referenced by the alias
					 */
					Element source = selectElementByAlias(pdfs, alias);
					@SuppressWarnings("deprecation")
					PdfReader reader = Tool.reader(source, configuration.readPartially);
					if ("Page".equals(pagesToAdd.getName())){
						addPage(pagesToAdd, reader, destination);
					} else if ("Range".equals(pagesToAdd.getName())) {
						addRange(pagesToAdd, reader, destination);
					} else if ("All".equals(pagesToAdd.getName())){
						// All is handled like Range; createRangeString tells them apart by element
						// name.
						addRange(pagesToAdd, reader, destination);
					} else {
						throw new IllegalArgumentException("Unsupported element name");
					}
				}
			}
			document.close();
			return Tool.outputOfPDF(out, configuration.toXML);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			status.setError();
			return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
		}
	}
	
	/**
	 * Filters the given elements and returns
	 * a list with only the PDF elements.
	 * @param list A list with all elements the given X4Document contains.
	 * @return A list with only the PDF elements.
	 */
	private List<?> getOnlyPdfElements(List<?> list){
		List<Element> newList = new ArrayList<Element>();
		for (Iterator<?> it = list.iterator(); it.hasNext(); ){
			Element e = (Element) it.next();
			if ("PDF".equals(e.getName())){
				newList.add(e);
			}
		}
		return newList;
	}
	
	/**
	 * Returns a list with the base elements contained by the
	 * given X4Document for further processing
	 * @param all A list with all the elements of the given X4Document.
	 * @param pdfs A list with the PDF elements of the given X4Document
	 * @return A list with all elements except the PDF elements.
	 */
	@SuppressWarnings("unchecked")
	private List<?> getOtherElements(List<?> all, List<?> pdfs){
		List<Element> list = new ArrayList<Element>((List<Element>) all);
		list.removeAll(pdfs);
		return list;
	}
	
	/**
	 * Returns the value of the pdf attribute of the given Element e.
	 * This is the reference to a certain PDF input document.
	 * @param e. An element referencing a certain PDF input document.
	 * @return The reference to a certain PDF input document.
	 */
	private String getAlias(Element e){
		return e.attributeValue("pdf");
	}
	
	/**
	 * Returns the PDF input document referred to by the given alias.
	 * This is done by comparing their name attributes.
	 * @param pdfs A list with all given PDF input elements.
	 * @param alias The alias you look for.
	 * @return The PDF input document referred to by the given alias.
	 */
	private Element selectElementByAlias(List<?> pdfs, String alias){
		// The first PDF element whose name matches wins. A PDF element without a name attribute
		// makes compareTo throw, which ends the whole job.
		for (int i = 0; i < pdfs.size(); i++){
			Element e = (Element) pdfs.get(i);
			String s = e.attributeValue("name");
			if (s.compareTo(alias) == 0){
				return e;
			}
		}
		throw new IllegalArgumentException("There is no element with name attribute value "+alias);
	}
	
	/**
	 * Creates a range string to select a range in a PDF document.
	 * @param range A range or an all element.
	 * @param nrPages The number of pages of the respective input PDF document.
	 * @return A range string to select a range in a PDF document.
	 */
	private String createRangeString(Element range, int nrPages){
		// Examples with a 10-page source: All gives "1-10"; from 3 and to 7 gives "3-7"; only to 5
		// gives "1-5"; only from 4 gives "4-10". With neither attribute the result is null, and
		// the caller then keeps every page.
		if ("All".equals(range.getName())){
			return "1-"+nrPages;
		}
		String from = getValue(range.attributeValue("from"));
		String to = getValue(range.attributeValue("to"));
		if (from != null && to != null){
			return from+"-"+to;
		}
		if (from == null && to != null){
			return "1-"+to;
		}
		if (from != null && to == null){
			return from+"-"+nrPages;
		}
		return null;
	}
	
	/**
	 * Empty strings count as missing attributes.
	 */
	private String getValue(String value) {
		if (value == null)
			return null;
		if (value.length() == 0)	
			return null;
		return value;
	}
	
	/**
	 * Adds a single page to the destination PDF document.
	 * @param page The page element with the pageNr attribute.
	 * @param reader An initialized PdfReader with an input document.
	 * @param destination The destination PdfCopy.
	 */
	private void addPage(Element page, PdfReader reader, PdfCopy destination){
		try {
			String pageNr = page.attributeValue("pageNr");
			// A missing or non-numeric pageNr throws NumberFormatException. It is not caught here
			// and aborts the whole recombination; only I/O and bad-format errors are logged and
			// skipped.
			destination.addPage(destination.getImportedPage(reader, Integer.parseInt(pageNr)));
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			status.setError();;
		} catch (BadPdfFormatException b){
			logger.error(b.getMessage(), b);
			status.setError();;
		}
	}
	
	/**
	 * Adds a certain range to the destination PDF document.
	 * @param range Either a range or an all element of an input PDF document.
	 * @param reader An initialized PdfReader with an input document.
	 * @param destination The destination PdfCopy.
	 */
	private void addRange(Element range, PdfReader reader, PdfCopy destination){
		try {
			int nrPages = reader.getNumberOfPages();
			String r = createRangeString(range, nrPages);
			if (r != null){
				// selectPages narrows this reader in place, so getNumberOfPages afterwards reports
				// only the selected pages.
				reader.selectPages(r);
			}
			
			String even = range.attributeValue("even");
			if (even != null && Boolean.valueOf(even)){
				// The even filter runs after the range, so it thins out the pages already chosen.
				// If both flags are set, odd then runs on what remains.
				reader.selectPages("e");
			}
			
			String odd = range.attributeValue("odd");
			if (odd != null && Boolean.valueOf(odd)){
				reader.selectPages("o");
			}

			// Read again because the selections above changed the page count.
			nrPages = reader.getNumberOfPages();
			for (int i = 0; i < nrPages; ){
				// The pre-increment makes page numbers run from 1 to nrPages, matching PDF page
				// numbering.
				destination.addPage(destination.getImportedPage(reader, ++i));
			}
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			status.setError();;
		} catch (BadPdfFormatException b){
			logger.error(b.getMessage(), b);
			status.setError();;
		}
	}
	
	/**
	 * Adds one or more (if the count attributes is set accordingly)
	 * empty pages to the destination document.
	 * @param pagesToAdd The empty element.
	 * @param destination The destination PdfCopy.
	 */
	private void addEmptyPage(Element pagesToAdd, PdfCopy destination){
		String count = pagesToAdd.attributeValue("count");
		try {
			if (count != null && count.length() > 0){
				// count is parsed on each pass. 0 or a negative number adds nothing, a missing or
				// empty value adds exactly one page, and non-numeric text throws
				// NumberFormatException up to doRecombinePDF.
				for (int i = 0; i < Integer.parseInt(count); i++){
					//add a page
					destination.addPage(destination.getImportedPage(emptyPageReader, 1));
				}
			} else {
				//add a page
				destination.addPage(destination.getImportedPage(emptyPageReader, 1));
			}
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			status.setError();;
		} catch (BadPdfFormatException b){
			logger.error(b.getMessage(), b);
			status.setError();;
		}
	}
}
