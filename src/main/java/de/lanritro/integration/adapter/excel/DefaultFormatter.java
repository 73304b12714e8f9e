/*
 * Builds an XML tree of Workbook, Sheet, Row and Cell elements from cells reported one at a time,
 * then wraps it as a document. init creates the document and root, addCell locates or creates the
 * cell element through getCellElement and findElement and fills it, and getResult wraps whatever
 * has been built so far. Sheets, rows and cells reported again reuse their element, and elements
 * appear in order of first use, not sorted by index.
 */
package de.lanritro.integration.adapter.excel;

import de.lanritro.integration.util.XML10Support;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;

/**
 * The result of the adapter will have the following structure
 * 
 * &lt;?xml version="1.0" encoding="UTF-8"?&gt;
 * &lt;Workbook&gt;
 * &lt;Sheet name="neues Blatt"&gt;
 * &lt;Row rowId="0"&gt;
 * &lt;Cell colId="0"&gt;value cell 0,0&lt;/Cell&gt;
 * &lt;Cell colId="2"&gt;value cell 2,0&lt;/Cell&gt;
 * &lt;Cell colId="3"&gt;value cell 3,0&lt;/Cell&gt;
 * &lt;Cell colId="4"&gt;value cell 4,0&lt;/Cell&gt;
 * &lt;/Row&gt;
 * &lt;Row rowId="1"/&gt;
 * &lt;Row rowId="2"/&gt;
 * &lt;Row rowId="3"/&gt;
 * &lt;Row rowId="4"/&gt;
 * &lt;Row rowId="5"&gt;
 * &lt;Cell colId="0"&gt;value cell 0,5&lt;/Cell&gt;
 * &lt;Cell colId="5"&gt;value cell 5,5&lt;/Cell&gt;
 * &lt;/Row&gt;
 * &lt;/Sheet&gt;
 * &lt;/Workbook&gt;
 */
public class DefaultFormatter implements ExcelReaderFormatter {

	/**
	 * The names are protected and non-final so a subclass can change them; a change made in a
	 * subclass constructor takes effect because they are read only from init and addCell on.
	 */
	protected String WORKBOOK_ELEMENT = "Workbook";

	protected String SHEET_ELEMENT = "Sheet";

	protected String SHEET_ATTRIBUTE = "name";

	protected String ROW_ELEMENT = "Row";

	protected String ROW_ATTRIBUTE = "rowId";

	protected String CELL_ELEMENT = "Cell";

	protected String CELL_ATTRIBUTE = "colId";

	protected String TYPE_ATTRIBUTE = "type";

	protected String FORMAT_ATTRIBUTE = "format";

	protected String FORMULA_ATTRIBUTE = "formula";

	private Document document;

	protected Element root;

	/**
	 * This method must be called before an Instance is used.
	 * 
	 */
	public void init() {
		// Calling init again discards the previous tree and starts an empty workbook.
		document = DocumentFactory.getInstance().createDocument();
		root = document.addElement(WORKBOOK_ELEMENT);
	}

	/**
	 * This method returns an instance of an {@link X4Document}. It should be
	 * called after adding values. Only valid XML 1.0 characters (filtered with
	 * {@link XML10Support}) are saved.
	 * 
	 * @return Instance of an {@link X4Document} with the content of the current
	 *         formatter instance.
	 */
	public X4Document getResult() {
		return X4DocumentFactory.createX4Document(document);
	}

	public void addCell(String sheet, int row, int column, String type,
			String format, String content) {
		// If the same cell is reported twice, type and format take the newer values because
		// addAttribute replaces an existing attribute, while addText appends, so both contents end
		// up concatenated.
		Element node = getCellElement(sheet, row, column);
		node.addAttribute(TYPE_ATTRIBUTE, XML10Support.filterToValidXmlString(type));
		node.addAttribute(FORMAT_ATTRIBUTE, XML10Support.filterToValidXmlString(format));
		node.addText(XML10Support.filterToValidXmlString(content));
	}

	public void addCell(String sheet, int row, int column, String type,
			String format, String content, String formula) {
		Element node = getCellElement(sheet, row, column);
		node.addAttribute(TYPE_ATTRIBUTE, XML10Support.filterToValidXmlString(type));
		node.addAttribute(FORMAT_ATTRIBUTE, XML10Support.filterToValidXmlString(format));
		// Same as the overload above, plus the formula in its own attribute.
		node.addAttribute(FORMULA_ATTRIBUTE, XML10Support.filterToValidXmlString(formula));
		node.addText(XML10Support.filterToValidXmlString(content));
	}

	/**
	 * Returns the element representing the cell at position (row, column) on
	 * the given sheet. If an element for this cell does not already exit it is
	 * created.
	 * 
	 * @param sheet
	 *            The sheet.
	 * @param row
	 *            The row.
	 * @param column
	 *            The column.
	 * @return The element representing the cell.
	 */
	protected Element getCellElement(String sheet, int row, int column) {
		// Each lookup descends one level, so a new sheet name creates its Sheet, then its Row,
		// then its Cell; indices become decimal strings, e.g. row 5, column 0 matches rowId="5"
		// and colId="0".
		Element eSheet = findElement(root, SHEET_ELEMENT, SHEET_ATTRIBUTE, sheet);
		Element eRow = findElement(eSheet, ROW_ELEMENT, ROW_ATTRIBUTE, Integer
				.toString(row));
		Element eCell = findElement(eRow, CELL_ELEMENT, CELL_ATTRIBUTE, Integer
				.toString(column));

		return eCell;
	}

	/**
	 * Finds a given element below base or creates it if there is no such
	 * element. Usage to create and return a &lt;Sheet name="Sheet1"&gt;:
	 * 
	 * <pre>
	 *       Element root = document.addElement(&quot;Workbook&quot;);
	 *       Element sheet = findElement(root, &quot;Sheet&quot;, &quot;name&quot;, &quot;Sheet1&quot;);
	 * </pre>
	 * 
	 * 
	 * @param base
	 *            The element below which the given element should be searched.
	 * @param elementName
	 *            The name of the sought element.
	 * @param attributeName
	 *            The name of the attribute to be compared
	 * @param value
	 *            The value of the attribute to be found
	 * @return The <code>Element</code> which has the specified value as value
	 *         of the specified attribute.
	 */
	protected Element findElement(Element base, String elementName,
			String attributeName, String value) {
		// Linear scan over direct children with that element name, so filling a row of n cells
		// costs on the order of n squared comparisons.
		for (Iterator<Element> it = base.elements(elementName).iterator(); it
				.hasNext();) {
			Element element = it.next();
			// value is the receiver of equals, so it must not be null; a child lacking the
			// attribute yields null and simply does not match.
			if (value.equals(element.attributeValue(attributeName))) {
				return element;
			}
		}

		// Not found: the new element is appended after its siblings and carries only the attribute
		// it was matched on.
		Element result = base.addElement(elementName);
		result.addAttribute(attributeName, value);
		return result;
	}
}
