/*
 * Converts table markup arriving as SAX events into sheets, rows and cells of a POI workbook. Each
 * table starts a sheet, each tr the next row and each td or th the next cell; the text of a cell
 * is collected and passed to ExcelWriter.setValue, which chooses date, number or string. Tags
 * match on local name ignoring case, and the current sheet, row, cell and counters assume table,
 * tr and td or th are properly nested.
 */
package de.lanritro.integration.adapter.excel;

import java.util.HashMap;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * SAX2 ContentHandler to convert xhtml table into poi HSSFrows and HSSFCells
 * 
 */
public class PoiHandler implements ContentHandler {

	/** tag of a table */
	private static final String TABLE_TAG = "table";

	/** tag of a table row */
	private static final String ROW_TAG = "tr";

	/** tag of a table cell */
	private static final String CELL_TAG = "td";

	/** tag of a table header */
	private static final String HEADER_TAG = "th";

	/** workbook to write the informations into */
	private HSSFWorkbook workbook;

	/** current element of type sheet */
	private HSSFSheet table;

	/** current element of the type row */
	private HSSFRow row;

	/** current elements of the type cell */
	private HSSFCell cell;

	/** counter for unnamed tables */
	private int unnamedTable = 1;

	/** current number of the excel row */
	private int rowNum = 0;

	/** current number of the excel cell */
	private short cellNum = 0;

	/** a Map to hold the cell styles for tds and ths */
	private Map cellStyles = new HashMap();
	
	/** buffer for cell content */
	private StringBuffer buffer;

	/**
	 * Construct a PoiHandler to convert xhtml table into poi HSSFRows and
	 * HSSFCells
	 * 
	 * @param workbook
	 *            Workbook to write the informations into
	 */
	public PoiHandler(HSSFWorkbook workbook) {
		this.workbook = workbook;
		
		// Both styles are created once and shared by all cells, so the workbook gains exactly two
		// styles however many cells are written.
		HSSFCellStyle cellStyleNormal = workbook.createCellStyle();
		HSSFCellStyle cellStyleHeader = workbook.createCellStyle();
		
		HSSFFont headerFont = workbook.createFont();
		headerFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);

		cellStyleHeader.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		cellStyleHeader.setFont(headerFont);
		
		cellStyles.put(CELL_TAG, cellStyleNormal);
		cellStyles.put(HEADER_TAG, cellStyleHeader);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void endDocument() throws SAXException {
		// nothing to do here
	}

	/**
	 * {@inheritDoc}
	 */
	public void startDocument() throws SAXException {
		// nothing to do here
	}

	/**
	 * {@inheritDoc}
	 */
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// buffer is non-null only between a td or th start and end tag, so text elsewhere is
		// dropped while text of elements nested in a cell is kept.
		if (buffer == null)
			return;

		buffer.append(ch, start, length);
	}

	/**
	 * {@inheritDoc}
	 */
	public void ignorableWhitespace(char[] ch, int start, int length)
			throws SAXException {
		// nothing to do here
	}

	/**
	 * {@inheritDoc}
	 */
	public void endPrefixMapping(String prefix) throws SAXException {
		// nothing to do here
	}

	/**
	 * {@inheritDoc}
	 */
	public void skippedEntity(String name) throws SAXException {
		// nothing to do here
	}

	/**
	 * {@inheritDoc}
	 */
	public void setDocumentLocator(Locator locator) {
		// nothing to do here
	}

	/**
	 * {@inheritDoc}
	 */
	public void processingInstruction(String target, String data)
			throws SAXException {
		// nothing to do here
	}

	/**
	 * {@inheritDoc}
	 */
	public void startPrefixMapping(String prefix, String uri)
			throws SAXException {
		// nothing to do here
	}

	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {

		if (TABLE_TAG.equalsIgnoreCase(localName)) {
			table = null;
		} else if (ROW_TAG.equalsIgnoreCase(localName)) {
			row = null;
		} else if (CELL_TAG.equalsIgnoreCase(localName) || HEADER_TAG.equalsIgnoreCase(localName)) {
			// Surrounding whitespace is passed on, so " 42 " becomes the number 42, while
			// whitespace around plain text stays in the string cell.
			String content = buffer.toString();

			ExcelWriter.setValue(cell, content);

			buffer = null;
			cell = null;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {

		// create new sheet
		if (TABLE_TAG.equalsIgnoreCase(localName)) {

			// Tables without a name attribute become "unnamed 1", "unnamed 2" and so on in
			// document order.
			String name = atts.getValue("name");

			if (name == null) {
				name = "unnamed " + unnamedTable;
				unnamedTable++;
			}

			table = workbook.createSheet(name);
			// Row numbering restarts at 0 for every table, and each tr takes the next index, so an
			// empty tr still occupies a row.
			rowNum = 0;

		} else if (ROW_TAG.equalsIgnoreCase(localName)) {

			// create the next row
			row = table.createRow(rowNum);

			rowNum++;
			cellNum = 0;

		} else if (CELL_TAG.equalsIgnoreCase(localName) || HEADER_TAG.equalsIgnoreCase(localName)) {

			// at this point the row object must be valid
			cell = row.createCell(cellNum);

			// Cells fill left to right without gaps, since no cell attributes are read; the style
			// key is the lowercased tag, so <TH> still finds the bold, centred header style.
			cellNum++;

			// set the style for th and td via map-lookup (HEADER_TAG and CELL_TAG as keys)
			cell.setCellStyle((HSSFCellStyle) cellStyles.get(localName.toLowerCase()));
			
			// switch character capturing on
			buffer = new StringBuffer();
		}
	}

}
