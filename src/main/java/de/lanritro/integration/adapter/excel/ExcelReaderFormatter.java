package de.lanritro.integration.adapter.excel;

import de.lanritro.integration.util.x4documents.X4Document;

/**
 * Builds the result of the {@link ExcelReader} from the cells it reads. The reader creates the
 * class named by its parameter <tt>Formatter</tt> (public no-argument constructor), calls
 * {@link #init()}, then addCell for each cell that is not blank, then {@link #getResult()}.
 */
public interface ExcelReaderFormatter {

	/**
	 * Must be called before cells are added.
	 */
	public void init();

	/**
	 * @return the document made of the cells added since init
	 */
	public X4Document getResult();

	/**
	 * Adds a cell.
	 * 
	 * @param sheet name of the sheet
	 * @param row row number, from 0
	 * @param column column number, from 0
	 * @param type string, numeric, date or boolean
	 * @param format the Excel format string of the cell
	 * @param content the value as text
	 */
	public void addCell(String sheet, int row, int column, String type, String format, String content);

	/**
	 * Adds a formula cell (type formula); content is the value Excel computed last.
	 */
	public void addCell(String sheet, int row, int column, String type, String format, String content,
			String formula);
}
