/*
 * Tests the PDF adapters through OfficeRun. The input PDFs, images, TIFFs and forms are written to
 * a temporary folder and passed by file: URL, or given directly as the input. The tests check
 * results by reading back the produced PDFs: page texts, the number of XObjects per page, where
 * images are placed in the content stream, and the values drawn into flattened form fields. Status
 * -1 marks an action with a failure, even when it still delivered a PDF.
 */
package de.lanritro.integration.adapter.pdf;

import static de.lanritro.integration.adapter.pdf.OfficeRun.image;
import static de.lanritro.integration.adapter.pdf.OfficeRun.pdf;
import static de.lanritro.integration.adapter.pdf.OfficeRun.png;
import static de.lanritro.integration.adapter.pdf.OfficeRun.texts;
import static de.lanritro.integration.adapter.pdf.OfficeRun.tiff;
import static de.lanritro.integration.adapter.pdf.OfficeRun.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.Ostermiller.util.Base64;
import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.FdfReader;
import com.lowagie.text.pdf.FdfWriter;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.TextField;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.DocumentHelper;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The PDF adapters, each run by iXadMan in a process of repository/10/office, on PDFs and images
 * made here.
 */
public class PdfAdaptersTest {

	/**
	 * One folder for the whole class, deleted by JUnit afterwards.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes the content into the temporary folder and returns a file: URI for use in the input
	 * XML.
	 */
	private static String url(String name, byte[] content) throws Exception {
		return write(new File(folder.getRoot(), name), content).toURI().toString();
	}

	private static String pdfUrl(String name, String[] pageTexts) throws Exception {
		return url(name, pdf(pageTexts));
	}

	/**
	 * Each image or form on the page is drawn at the size its placement (a 0 0 d e f cm /Name Do)
	 * gives, for a form times its bounding box; it must fill the box of width x height points on
	 * one side and fit into it on the other.
	 */
	private static void assertPlacedIntoBoxes(byte[] pdf, int page, float width, float height) throws Exception {
		// Each placement is read from the content stream as "w 0 0 h x y cm /Name Do". An image is
		// scaled only by w and h, while a form also has a BBox that multiplies them. For example,
		// a 40x20 image in a 113.39 x 28.35 box fills the height at 56.7 x 28.35.
		PdfReader reader = new PdfReader(pdf);
		PdfDictionary xObjects = reader.getPageN(page).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
		Matcher placement = Pattern.compile("([-\\d.]+) 0 0 ([-\\d.]+) [-\\d.]+ [-\\d.]+ cm\\s*/(\\S+) Do").matcher(
				new String(reader.getPageContent(page), "ISO-8859-1"));
		int placed = 0;
		for (; placement.find(); placed++) {
			float w = Float.parseFloat(placement.group(1));
			float h = Float.parseFloat(placement.group(2));
			PdfArray box = xObjects.getAsStream(new PdfName(placement.group(3))).getAsArray(PdfName.BBOX);
			if (box != null) {
				w *= box.getAsNumber(2).floatValue() - box.getAsNumber(0).floatValue();
				h *= box.getAsNumber(3).floatValue() - box.getAsNumber(1).floatValue();
			}
			// The 0.01 tolerance absorbs rounding in the printed numbers.
			assertTrue(w + " x " + h, w <= width + 0.01f && h <= height + 0.01f);
			assertTrue(w + " x " + h, Math.abs(w - width) < 0.01f || Math.abs(h - height) < 0.01f);
		}
		// At least one placement is required, or an empty page would pass.
		assertTrue(placed > 0);
	}

	/** @return the number of images and forms drawn on the page */
	private static int xObjects(PdfReader reader, int page) {
		PdfDictionary xObjects = reader.getPageN(page).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
		// A page without an XObject dictionary counts as 0.
		return xObjects == null ? 0 : xObjects.size();
	}

	@Test
	public void imagesTiffPagesAndBarcodesAreStampedOntoTheirPages() throws Exception {
		// Page 1 gets the red PNG, and page 2 gets bytes that are no image. The two-page TIFF goes
		// on from page 1, a Code 128 barcode on page 1 and a QR code on page 2.
		String input = "<Stamp><PDF url=\"" + pdfUrl("in.pdf", new String[] { "one", "two" }) + "\"/>"
				+ "<Image page=\"1\" url=\"" + url("red.png", png(image(40, 20, Color.RED))) + "\" width=\"4cm\" height=\"1cm\" xPos=\"1cm\" yPos=\"1cm\"/>"
				+ "<Image page=\"2\" url=\"" + url("bad.png", "no image".getBytes()) + "\" xPos=\"1cm\" yPos=\"1cm\"/>"
				+ "<TIFF url=\"" + url("scan.tif", tiff(new BufferedImage[] { image(30, 30, Color.BLUE), image(30, 30, Color.GREEN) }))
				+ "\"><image page=\"1\" width=\"3cm\" height=\"3cm\" xPos=\"2cm\" yPos=\"20cm\"/></TIFF>"
				+ "<Barcode page=\"1\" type=\"128\" height=\"1cm\" width=\"4cm\" xPos=\"1cm\" yPos=\"25cm\">X4-2024</Barcode>"
				+ "<Barcode page=\"2\" type=\"QR\" height=\"1cm\" width=\"4cm\" xPos=\"1cm\" yPos=\"25cm\">X4</Barcode></Stamp>";
		OfficeRun run = new OfficeRun("stamp.wrf", input);

		// PDFImage: the bad image is left out and marks the action failed
		PdfReader images = new PdfReader(run.bytes(1));
		assertEquals(-1, run.status(1));
		assertEquals(1, xObjects(images, 1));
		assertEquals(0, xObjects(images, 2));
		// 4 cm = 4 / 2.54 x 72 = 113.39 pt and 1 cm = 28.35 pt.
		assertPlacedIntoBoxes(run.bytes(1), 1, 113.39f, 28.35f); // 4 x 1 cm
		assertArrayEquals(new String[] { "one", "two" }, texts(run.bytes(1)));

		// PDFTiffImage without index: the TIFF pages onto the pages from page 1 on
		PdfReader tiffs = new PdfReader(run.bytes(2));
		assertEquals(1, run.status(2));
		assertEquals(1, xObjects(tiffs, 1));
		assertEquals(1, xObjects(tiffs, 2));
		// 3 cm = 85.04 pt on both sides, for the second TIFF page on page 2.
		assertPlacedIntoBoxes(run.bytes(2), 2, 85.04f, 85.04f);

		// PDFBarcode with ToXML: the PDF in base64; type QR is not supported
		assertEquals(-1, run.status(3));
		// The root element's text is the Base64 of the produced PDF.
		String pdf = DocumentHelper.parseText(run.result(3)).getRootElement().getText();
		PdfReader barcodes = new PdfReader(Base64.decodeToBytes(pdf));
		assertEquals(1, xObjects(barcodes, 1));
		assertEquals(0, xObjects(barcodes, 2));
		assertPlacedIntoBoxes(Base64.decodeToBytes(pdf), 1, 113.39f, 28.35f);
	}

	/** @return a PDF form with the text field name */
	private static byte[] form() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Document document = new Document();
		PdfWriter writer = PdfWriter.getInstance(document, out);
		document.open();
		// A single text field "name", prefilled with "Ada".
		TextField field = new TextField(writer, new Rectangle(100, 700, 300, 720), "name");
		field.setText("Ada");
		writer.addAnnotation(field.getTextField());
		document.close();
		return out.toByteArray();
	}

	@Test
	public void formsAreExportedAndFilledFromFdfAndXfdf() throws Exception {
		byte[] form = form();
		File formFile = write(new File(folder.getRoot(), "form.pdf"), form);

		OfficeRun export = new OfficeRun("formexportfdf.wrf", form, "application/pdf");
		assertEquals(1, export.status(1));
		FdfReader exported = new FdfReader(export.bytes(1));
		assertEquals("Ada", exported.getFieldValue("name"));
		// The export names the source as PDF.pdf.
		assertEquals("PDF.pdf", exported.getFileSpec());

		ByteArrayOutputStream fdf = new ByteArrayOutputStream();
		FdfWriter writer = new FdfWriter();
		writer.setFieldAsString("name", "Grace");
		// The FDF refers to the form by its file path, which is where the adapter reads the form
		// from.
		writer.setFile(formFile.getPath());
		writer.writeTo(fdf);
		OfficeRun flattenFdf = new OfficeRun("formfdf.wrf", fdf.toByteArray(), "application/vnd.fdf");
		assertEquals(1, flattenFdf.status(1));
		assertFlat(flattenFdf.bytes(1), "Grace");

		String xfdf = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><xfdf xmlns=\"http://ns.adobe.com/xfdf/\"><f href=\"" + formFile.getPath() + "\"/>"
				+ "<fields><field name=\"name\"><value>Linus</value></field></fields></xfdf>";
		OfficeRun flattenXfdf = new OfficeRun("formxfdf.wrf", xfdf);
		assertEquals(1, flattenXfdf.status(1));
		assertFlat(flattenXfdf.bytes(1), "Linus");

		// the form the XFDF names is missing
		OfficeRun missing = new OfficeRun("formxfdf.wrf", xfdf.replace(formFile.getPath(), formFile.getPath() + ".gone"));
		assertEquals(-1, missing.status(1));
		assertTrue(missing.result(1).endsWith("form.pdf.gone not found as file or resource."));
	}

	/** the form has no fields left; the value is drawn by the form XObject of its field */
	private static void assertFlat(byte[] pdf, String value) throws Exception {
		PdfReader reader = new PdfReader(pdf);
		// Flattening removes every AcroForm field.
		assertTrue(reader.getAcroFields().getFields().isEmpty());
		PdfDictionary xObjects = reader.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
		String drawn = "";
		for (Iterator it = xObjects.getKeys().iterator(); it.hasNext();)
			drawn += new String(PdfReader.getStreamBytes((PRStream) xObjects.getAsStream((PdfName) it.next())), "ISO-8859-1");
		assertTrue(drawn, drawn.contains("(" + value + ")"));
	}

	@Test
	public void recombinerPicksPagesRangesAllAndEmptyPages() throws Exception {
		String a = pdfUrl("a.pdf", new String[] { "a1", "a2" });
		String b = pdfUrl("b.pdf", new String[] { "b1", "b2", "b3" });
		String pdfs = "<PDF name=\"a\" url=\"" + a + "\"/><PDF name=\"b\" url=\"" + b + "\"/>";
		// Expected order: page 2 of a, two empty pages, the odd pages 1 and 3 of b, then all of a.
		OfficeRun run = new OfficeRun("recombine.wrf", "<Recombine>" + pdfs + "<Page pdf=\"a\" pageNr=\"2\"/><Empty count=\"2\"/>"
				+ "<Range pdf=\"b\" from=\"1\" to=\"3\" odd=\"true\"/><All pdf=\"a\"/></Recombine>");
		assertEquals(1, run.status(1));
		assertArrayEquals(new String[] { "a2", "", "", "b1", "b3", "a1", "a2" }, texts(run.bytes(1)));

		// b has three pages, so page 9 makes the action fail.
		OfficeRun outOfRange = new OfficeRun("recombine.wrf", "<Recombine>" + pdfs + "<Page pdf=\"b\" pageNr=\"9\"/></Recombine>");
		assertEquals(-1, outOfRange.status(1));
	}

	@Test
	public void splitterGivesChunksUntilThereIsNoneAndRefusesStepZero() throws Exception {
		OfficeRun run = new OfficeRun("split.wrf", "<PDF url=\"" + pdfUrl("five.pdf", new String[] { "p1", "p2", "p3", "p4", "p5" }) + "\"/>");
		// the last chunk passed on: 5-6 of five pages
		assertArrayEquals(new String[] { "p5" }, texts(run.bytes(2)));
		// Action 1 ends with status 0 here.
		assertEquals(0, run.status(1));
		// The third action uses step 0, which is refused with the message below.
		assertEquals(-1, run.status(3));
		assertTrue(run.result(3).contains("The value of step must be greater than 0."));
	}
}
