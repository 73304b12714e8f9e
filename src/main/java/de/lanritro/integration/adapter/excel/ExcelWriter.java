/*
 * Produces binary HSSF workbooks in two ways. doCreateSpreadsheet streams a table document through
 * PoiHandler into a new workbook, one sheet per table; doFillTemplate writes the values of cell
 * elements into a template workbook loaded from a URL, or into an empty one. Both serialize the
 * workbook to bytes, and setValue, shared with PoiHandler, decides whether each text becomes a
 * date, a number or a string.
 */
package de.lanritro.integration.adapter.excel;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.util.x4documents.MimeTypeUtils;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;

public class ExcelWriter implements Adapter {

	private static final Logger logger = Logger.getLogger(ExcelWriter.class);
	private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
	private final ExcelWriter.Configuration configuration = new ExcelWriter.Configuration();
	private Status status;

	public static class Configuration {
		private String templateUrl;

		public String getTemplateUrl() {
			return templateUrl;
		}

		public void setTemplateUrl(String templateUrl) {
			this.templateUrl = templateUrl;
		}
	}

	public void init(Status status, long actionId) throws AdapterException {
		this.status = status;
	}

	public X4Document doCreateSpreadsheet(X4Document input) {

		HSSFWorkbook workbook = new HSSFWorkbook();

		PoiHandler handler = new PoiHandler(workbook);

		try {
			// The handler fills workbook as SAX events arrive; a parse error midway ends in the
			// catch, and the partly filled workbook is never written.
			input.parseWithHandler(handler);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			workbook.write(baos);
			status.setOk();
			// The result is labelled with the IANA name of the JVM's file.encoding, although the
			// bytes are binary spreadsheet data.
			final String systemEncoding = MimeTypeUtils.getIANAEncodingName(System
					.getProperty("file.encoding"));
			return X4DocumentFactory.createX4Document(baos.toByteArray(), systemEncoding,
					"application/vnd.ms-excel");
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
			status.setError();
			return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
		}
	}

	public X4Document doFillTemplate(X4Document input) {

		Document document = null;

		try {
			document = input.getAsDocument();
		} catch (DocumentException e) {
			e.printStackTrace();
			logger.error(e);
			status.setError();
			return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
		}

		Element root = document.getRootElement();

		// The root's templateUrl attribute wins; the configured URL is used only when that
		// attribute is missing or blank.
		String templateString = root.attributeValue("templateUrl");

		if (templateString == null || templateString.trim().length() == 0) {
			templateString = configuration.getTemplateUrl();
		}

		HSSFWorkbook template;

		if (templateString == null || templateString.trim().length() == 0) {
			template = new HSSFWorkbook();
		} else {
			try {
				// A malformed URL raises MalformedURLException, an IOException, so it also falls
				// back to a blank workbook.
				URL templateUrl = new URL(templateString);
				InputStream stream = templateUrl.openStream();
				template = new HSSFWorkbook(stream);
				stream.close();
			} catch (IOException e) {
				// no template loaded, using a blank one as fallback
				logger.info("Could not load template >"
						+ templateString + "<, using fallback.", e);
				template = new HSSFWorkbook();
			}
		}

		// Only direct children named cell are used, e.g. <cell sheet="Data" row="0" col="1"
		// value="42"/> writes the number 42 into column 1 of the first row.
		List elements = root.elements("cell");
		for (Iterator iter = elements.iterator(); iter.hasNext();) {
			Element element = (Element) iter.next();

			try {
				String sheetName = element.attributeValue("sheet");
				// A missing row or col attribute reaches parseInt or parseShort as null and throws
				// NumberFormatException, as does a column above 32767, so that element is logged
				// and skipped.
				int rowNum = Integer.parseInt(element.attributeValue("row"));
				short colNum = Short.parseShort(element.attributeValue("col"));

				String value = element.attributeValue("value");
				if (value == null) {
					logger.error("An element contains no value: " + element);
					continue;
				}

				// load sheet with given name or create if it does not exist
				HSSFSheet sheet = template.getSheet(sheetName);
				if (sheet == null) {
					sheet = template.createSheet(sheetName);
				}

				// load row or create is it does not exist
				HSSFRow row = sheet.getRow(rowNum);
				if (row == null) {
					row = sheet.createRow(rowNum);
				}

				// load cell or create if it does not exist
				HSSFCell cell = row.getCell(colNum);
				if (cell == null) {
					cell = row.createCell(colNum);
				}

				setValue(cell, value);

			} catch (NumberFormatException e) {
				System.err.println("An element contains invalid row column values: " + element);
				logger.error("An element contains invalid row column values: " + element);
			}

		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			template.write(baos);
			final String systemEncoding = MimeTypeUtils.getIANAEncodingName(System
					.getProperty("file.encoding"));
			return X4DocumentFactory.createX4Document(baos.toByteArray(), systemEncoding,
					"application/vnd.ms-excel");
		} catch (IOException e) {
			e.printStackTrace();
			logger.error(e);
			status.setError();
			return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
		}
	}

	/**
	 *
	 * Sets the value of the given cell. If the value represents a date or a
	 * number the matching setter methods of the HSSFCell are used. Otherwise, a
	 * string cell is created.
	 *
	 * @param cell The cell whose value should be set.
	 * @param value The value of the cell.
	 */
	protected static void setValue(HSSFCell cell, String value) {

		try {
			// A new SimpleDateFormat per call means this static method never shares a formatter,
			// which is not thread-safe.
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);

			// Parsing is lenient and need not consume the whole string, so text after a full
			// timestamp is ignored; "3.5" fails here and becomes a number, "12abc" fails both
			// parses and becomes text.
			Date date = sdf.parse(value);

			cell.setCellValue(date);
		} catch (ParseException pe) {
			// test for number type
			try {

				// parseDouble ignores surrounding whitespace and also accepts forms such as "1e3".
				double number = Double.parseDouble(value);

				cell.setCellValue(number);
			} catch (NumberFormatException nfe) {

				// if all other cases produced no result the value will be written as string
				cell.setCellValue(new HSSFRichTextString(value));
			}

		}
	}

	public Object getConfigurationBean() {
		return configuration;
	}

	public void cleanup() throws AdapterException {
	}

}
