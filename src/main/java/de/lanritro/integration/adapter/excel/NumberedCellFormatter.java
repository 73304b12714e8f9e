/*
 * Builds the same Workbook, Sheet and Row tree as DefaultFormatter but names each cell element
 * after its column, such as Cell_3, so every column gets a distinct element name.
 */
package de.lanritro.integration.adapter.excel;

import org.dom4j.Element;

/**
 * This formatter produces the same result than the {@link DefaultFormatter}
 * but inserts a counter into the &lt;Cell&gt; elements. 
 * 
 * The result will have this structure:
 *
 * &lt;?xml version="1.0" encoding="UTF-8"?&gt;
 * &lt;Workbook&gt;
 *   &lt;Sheet name="neues Blatt"&gt;
 *     &lt;Row rowId="0"&gt;
 *       &lt;Cell_0 colId="0"&gt;value cell 0,0&lt;/Cell_0&gt;
 *       &lt;Cell_2 colId="2"&gt;value cell 2,0&lt;/Cell_2&gt;
 *       &lt;Cell_3 colId="3"&gt;value cell 3,0&lt;/Cell_3&gt;
 *       &lt;Cell_4 colId="4"&gt;value cell 4,0&lt;/Cell_4&gt;
 *     &lt;/Row&gt;
 *     &lt;Row rowId="1"/&gt;
 *     &lt;Row rowId="2"/&gt;
 *     &lt;Row rowId="3"/&gt;
 *     &lt;Row rowId="4"/&gt;
 *     &lt;Row rowId="5"&gt;
 *       &lt;Cell_0 colId="0"&gt;value cell 0,5&lt;/Cell_0&gt;
 *       &lt;Cell_5 colId="5"&gt;value cell 5,5&lt;/Cell_5&gt;
 *     &lt;/Row&gt;
 *   &lt;/Sheet&gt;
 * &lt;/Workbook&gt;
 */
public class NumberedCellFormatter extends  DefaultFormatter {

	protected String ELEMENT_NUMBER_SEPERATOR ="_";
	
	public NumberedCellFormatter() {
		// Runs after the superclass field initializers, so CELL_ELEMENT is already "Cell_" when
		// init and getCellElement use it.
		CELL_ELEMENT = CELL_ELEMENT +ELEMENT_NUMBER_SEPERATOR;
	}
	
	/**
	 * Returns the element representing the cell at position (row, column) on the given sheet. If an
	 * element for this cell does not already exit it is created.
	 * @param sheet The sheet.
	 * @param row The row.
	 * @param column The column.
	 * @return The element representing the cell.
	 */
	protected Element getCellElement(String sheet, int row, int column) {
		Element eSheet = findElement(root, SHEET_ELEMENT, SHEET_ATTRIBUTE,
				sheet);
		Element eRow = findElement(eSheet, ROW_ELEMENT, ROW_ATTRIBUTE, Integer
				.toString(row));
		// The lookup is by the numbered name, e.g. column 3 searches for Cell_3 children with
		// colId="3", so the index appears in both the name and the attribute.
		Element eCell = findElement(eRow, CELL_ELEMENT+Integer.toString(column), CELL_ATTRIBUTE, Integer
				.toString(column));

		return eCell;
	}
}
