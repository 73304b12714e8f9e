/*
 * Reads a binary HSSF workbook and reports every non-blank cell to a formatter whose class is
 * named in the configuration, returning that formatter's document. doReadSpreadsheet walks the
 * sheets and the rows and cells stored in them; readCell turns each value into text, with isDate,
 * cleanFormat and formatAsDate deciding from the cell's number format whether a number is a date.
 * The workbook field feeds these helpers and only holds the workbook of the call in progress.
 */
package de.lanritro.integration.adapter.excel;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class ExcelReader implements Adapter {

	private static final Logger logger = Logger.getLogger(ExcelReader.class);
	private final ExcelReader.Configuration configuration = new ExcelReader.Configuration();

	private static final String DATE_PATTERN = "yyyy-MM-dd";
	private static final String TIME_PATTERN = "HH:mm:ss.SSS";
	private static final String DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
	
	private Status status;
	
	private HSSFWorkbook workbook;

	public static class Configuration {

		/**
		 * The empty default names no class, so until a class name is configured every read ends
		 * with the "No formatter." error.
		 */
		private String formatter = "";

		public String getFormatter() {
			return formatter;
		}

		public void setFormatter(String formatter) {
			this.formatter = formatter;
		}
	}

	public void init(Status status, long adapterId) throws AdapterException {
		this.status = status;
	}

	public X4Document doReadSpreadsheet(X4Document input) {
		status.setOk();
		workbook = null;
		try {
			workbook = new HSSFWorkbook(input.getAsInputStream());
			ExcelReaderFormatter formatter = getFormatter();
			if (formatter == null) {
				status.setError();
				return X4DocumentFactory.createX4Document("No formatter.", "UTF-8", null);
			}
			formatter.init();
			int sheets = workbook.getNumberOfSheets();
			for (int i = 0; i < sheets; i++) {
				HSSFSheet sheet = workbook.getSheetAt(i);
				String sheetName = workbook.getSheetName(i);
				// The iterators yield only rows and cells stored in the file, so gaps are skipped
				// and original indices are kept, e.g. a lone value in C6 arrives as row 5, column
				// 2.
				Iterator<HSSFRow> rows = sheet.rowIterator();
				while (rows.hasNext()) {
					HSSFRow row = rows.next();
					int rowId = row.getRowNum();
					Iterator<HSSFCell> cells = row.cellIterator();
					while (cells.hasNext()) {
						HSSFCell cell = cells.next();
						int columnId = cell.getColumnIndex();
						readCell(formatter, sheetName, rowId, columnId, cell);
					}
				}
			}
			return formatter.getResult();
		} catch (Exception e) {
			logger.error(e);
			status.setError();
			return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
		}
	}

	private ExcelReaderFormatter getFormatter() {
		final String name = configuration.getFormatter();
		try {
			// A new formatter is created on every call, so nothing carries over between reads; the
			// class needs a public no-argument constructor, and one not implementing
			// ExcelReaderFormatter also yields null.
			Class clazz = Class.forName(name);
			final Object obj = clazz.newInstance();
			if (obj instanceof ExcelReaderFormatter) {
				return (ExcelReaderFormatter) obj;
			} else {
				return null;
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}

	private void readCell(ExcelReaderFormatter formatter, String sheet,
			int row, int column, HSSFCell cell) {
		int type = cell.getCellType();

		HSSFDataFormat f = workbook.createDataFormat();
		String excelformat = f.getFormat(cell.getCellStyle().getDataFormat());

		// Prints a double in full: US symbols give '.' as separator, 340 fraction digits avoid
		// rounding, 309 integer digits cover the largest double, grouping is off; e.g. 1234.5
		// gives "1234.5", 3.0 gives "3", 0.25 gives "0.25".
		DecimalFormat df = new DecimalFormat();
		df.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));
		df.setMaximumFractionDigits(340);
		df.setMinimumFractionDigits(0);
		df.setMinimumIntegerDigits(1);
		df.setMaximumIntegerDigits(309);
		df.setGroupingUsed(false);

		switch (type) {
		// Blank and error cells add nothing, so they leave no Cell element in the result.
		case HSSFCell.CELL_TYPE_BLANK:
			break;
		case HSSFCell.CELL_TYPE_STRING:
			formatter.addCell(sheet, row, column, "string", excelformat, cell
					.getRichStringCellValue().getString());
			break;
		case HSSFCell.CELL_TYPE_NUMERIC:
			// Dates are stored as numbers, so only the number format decides between date and
			// numeric output.
			if (isDate(cell)) {
				formatter.addCell(sheet, row, column, "date", excelformat,
						formatAsDate(cell));
			} else {
				formatter.addCell(sheet, row, column, "numeric", excelformat,
						df.format(cell.getNumericCellValue()));
			}
			break;
		case HSSFCell.CELL_TYPE_BOOLEAN:
			formatter.addCell(sheet, row, column, "boolean", excelformat, Boolean
					.toString(cell.getBooleanCellValue()));
			break;
		case HSSFCell.CELL_TYPE_ERROR:
			break;
		case HSSFCell.CELL_TYPE_FORMULA:

			// in case of a formula cell try to read out the formula string
			String formula = "";
			try {
				formula = cell.getCellFormula();
			} catch (Exception e) {
				logger
						.warn("Problems reading the formula from cell [sheet: "
								+ sheet
								+ "  row: "
								+ row
								+ "  column: "
								+ column
								+ "]\n" + e.getMessage());
			}

			// determine the type of the formula and create the
			// cell accordingly
			String content = "";

			// Content is the cached result of the last calculation; nothing is evaluated here, and
			// an error or other cached type leaves the content empty.
			switch (cell.getCachedFormulaResultType()) {
			case HSSFCell.CELL_TYPE_BOOLEAN:
				content = Boolean.toString(cell.getBooleanCellValue());
				break;
			case HSSFCell.CELL_TYPE_NUMERIC:
				if (isDate(cell)) {
					content = formatAsDate(cell);
				} else {
					content = df.format(cell.getNumericCellValue());
				}
				break;
			case HSSFCell.CELL_TYPE_STRING:
				content = cell.getRichStringCellValue().getString();
				break;
			}

			formatter.addCell(sheet, row, column, "formula", excelformat, content, formula);
			break;
		}
	}

	/**
	 * Converts the date-value of an {@link HSSFCell} to a <tt>String</tt>,
	 * using a pattern chosen from the cell style format string.
	 * 
	 * @param cell
	 * @return String with the cell-value
	 */
	private String formatAsDate(HSSFCell cell) {
		Date date = cell.getDateCellValue();

		HSSFDataFormat f = workbook.createDataFormat();
		String format = f.getFormat(cell.getCellStyle().getDataFormat());

		// find out which values the format contains and build a fitting
		// format pattern
		boolean isDate = format.indexOf("y") >= 0;
		isDate = isDate || (format.indexOf("d") >= 0);

		boolean isTime = format.indexOf("h") >= 0;
		isTime = isTime || (format.indexOf("H") >= 0);
		isTime = isTime || (format.indexOf("s") >= 0);

		// only if there was no time related value found
		if (format.indexOf("m") >= 0 && !isTime) {
			isDate = true;
		}

		SimpleDateFormat sdf = null;
		if (isDate && isTime) {
			sdf = new SimpleDateFormat(DATETIME_PATTERN);
		} else if (isTime) {
			sdf = new SimpleDateFormat(TIME_PATTERN);
		} else if (isDate) {
			sdf = new SimpleDateFormat(DATE_PATTERN);
		} else {
			return date.toString();
		}

		return sdf.format(date);
	}

	/**
	 * Returns <code>true</code> if the provided cell contains a date based on
	 * the cell style format string.
	 * 
	 */
	private boolean isDate(HSSFCell cell) {

		HSSFDataFormat f = workbook.createDataFormat();
		String format = f.getFormat(cell.getCellStyle().getDataFormat());

		// Cleaning keeps literal text from counting, e.g. 0.00 "days" becomes 0.00 and stays
		// numeric although "days" holds a 'd' and an 's'.
		format = cleanFormat(format);

		// check the remaining characters
		if (format.indexOf("y") >= 0)
			return true;
		if (format.indexOf("d") >= 0)
			return true;
		if (format.indexOf("m") >= 0)
			return true;
		if (format.indexOf("h") >= 0)
			return true;
		if (format.indexOf("s") >= 0)
			return true;
		return false;
	}

	/** Cleans the whole format string from escape characters, escaped characters,
	 * quoted text and bracketed sections other than elapsed time codes.
	 * @param format The unformatted format string.
	 * @return The cleaned format string.
	 */
	private String cleanFormat(String format) {
		StringBuffer buffer = new StringBuffer(format.length());
		boolean copy = true;

		for (int i = 0; i < format.length(); i++) {
			final char c = format.charAt(i);

			switch (c) {
			// Each quote toggles copying, so quoted text is dropped along with the quotes.
			case '"':
				copy = !copy;
				break;
			case '\\':
				// Advancing here plus the loop's own increment skips the escaped character.
				i++;
				break;
			case '[': {
				int end = copy ? format.indexOf(']', i) : -1;
				if (end > i) {
					String section = format.substring(i + 1, end);
					// Only elapsed-time codes survive, lowercased, e.g. "[h]:mm:ss" becomes
					// "h:mm:ss" and "[Red]0.00" becomes "0.00"; inside quotes end stays -1 and
					// nothing is kept.
					if (section.matches("(?i)[hms]+")) {
						buffer.append(section.toLowerCase());
					}
					i = end;
				} else if (copy) {
					buffer.append(c);
				}
				break;
			}
			default: {
				if (copy) {
					buffer.append(c);
				}
			}
			}
		}
		return buffer.toString();
	}

	public Object getConfigurationBean() {
		return configuration;
	}

	public void cleanup() throws AdapterException {
	}
}
