package de.lanritro.integration.adapter.excel;

import static org.junit.Assert.assertEquals;

import de.lanritro.integration.adapter.pdf.OfficeRun;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ExcelWriter and ExcelReader run by iXadMan in the processes office/excel.wrf and
 * office/exceltemplate.wrf.
 */
public class ExcelAdaptersTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void tablesBecomeASpreadsheetThatEachFormatterReads() throws Exception {
		// upper-case TH as HTML allows
		OfficeRun run = new OfficeRun("excel.wrf", "<html><body><table name=\"Orders\"><tr><TH>Item</TH><th>Qty</th></tr>"
				+ "<tr><td>Tea</td><td>2.5</td></tr></table><table><tr><td>x</td></tr></table></body></html>");
		assertEquals(1, run.status(1));

		assertEquals(1, run.status(2));
		Document workbook = DocumentHelper.parseText(run.result(2));
		assertEquals(2, workbook.selectNodes("/Workbook/Sheet").size());
		assertEquals("Item", workbook.valueOf("/Workbook/Sheet[@name='Orders']/Row[@rowId='0']/Cell[@colId='0'][@type='string']"));
		assertEquals("2.5", workbook.valueOf("/Workbook/Sheet[@name='Orders']/Row[@rowId='1']/Cell[@colId='1'][@type='numeric']"));
		assertEquals("x", workbook.valueOf("/Workbook/Sheet[@name='unnamed 1']/Row/Cell"));

		assertEquals(1, run.status(3));
		assertEquals("Tea", DocumentHelper.parseText(run.result(3)).valueOf("/Workbook/Sheet[@name='Orders']/Row[@rowId='1']/Cell_0[@colId='0']"));

		assertEquals(-1, run.status(4));
		assertEquals("No formatter.", run.result(4));
	}

	@Test
	public void aTemplateIsFilledCellByCell() throws Exception {
		HSSFWorkbook template = new HSSFWorkbook();
		HSSFSheet sheet = template.createSheet("Invoice");
		HSSFRow row = sheet.createRow(0);
		row.createCell((short) 0).setCellValue(new HSSFRichTextString("Invoice"));
		HSSFCellStyle dateStyle = template.createCellStyle();
		dateStyle.setDataFormat(HSSFDataFormat.getBuiltinFormat("m/d/yy h:mm"));
		row.createCell((short) 1).setCellStyle(dateStyle);
		File file = new File(folder.getRoot(), "template.xls");
		OutputStream out = new FileOutputStream(file);
		template.write(out);
		out.close();

		OfficeRun run = new OfficeRun("exceltemplate.wrf", "<cells templateUrl=\"" + file.toURI() + "\">"
				+ "<cell sheet=\"Invoice\" row=\"0\" col=\"1\" value=\"2024-03-01 12:30:00\"/>"
				+ "<cell sheet=\"Invoice\" row=\"1\" col=\"0\" value=\"12.5\"/>"
				+ "<cell sheet=\"Invoice\" row=\"one\" col=\"0\" value=\"skipped\"/>"
				+ "<cell sheet=\"Notes\" row=\"0\" col=\"0\" value=\"paid\"/></cells>");
		assertEquals(1, run.status(1));
		Document workbook = DocumentHelper.parseText(run.result(2));
		assertEquals("Invoice", workbook.valueOf("/Workbook/Sheet[@name='Invoice']/Row[@rowId='0']/Cell[@colId='0']"));
		assertEquals("2024-03-01 12:30:00", workbook.valueOf("/Workbook/Sheet[@name='Invoice']/Row[@rowId='0']/Cell[@colId='1'][@type='date']"));
		assertEquals("12.5", workbook.valueOf("/Workbook/Sheet[@name='Invoice']/Row[@rowId='1']/Cell[@colId='0'][@type='numeric']"));
		assertEquals(4, workbook.selectNodes("//Cell").size()); // row "one" is left out
		assertEquals("paid", workbook.valueOf("/Workbook/Sheet[@name='Notes']/Row/Cell"));
	}
}
