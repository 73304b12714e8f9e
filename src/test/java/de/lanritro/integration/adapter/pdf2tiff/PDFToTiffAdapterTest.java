/*
 * Runs the pdf2tiff process on a generated two-page PDF and checks its three actions by number:
 * action 1's bytes must read back as a multi-page TIFF, action 2 must succeed, and action 3's
 * output must be a PDF whose page texts can be read again. A second run feeds bytes that are not a
 * PDF and expects all three actions to report -1.
 */
package de.lanritro.integration.adapter.pdf2tiff;

import static de.lanritro.integration.adapter.pdf.OfficeRun.pdf;
import static de.lanritro.integration.adapter.pdf.OfficeRun.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import de.lanritro.integration.adapter.pdf.OfficeRun;

import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

import org.junit.Test;

/**
 * A PDF rendered as a TIFF (PDFToTiffAdapter), the TIFF's properties (tiff.TIFFproperties) and the
 * TIFF as PDF again (pdf.Tiff2Pdf), run by iXadMan in the process office/pdf2tiff.wrf.
 */
public class PDFToTiffAdapterTest {

	@Test
	public void pdfBecomesATiffWhosePropertiesAndPdfFollow() throws Exception {
		OfficeRun run = new OfficeRun("pdf2tiff.wrf", pdf(new String[] { "one", "two" }), "application/pdf");

		// next() throws if ImageIO has no TIFF reader registered; the reader takes an
		// ImageInputStream, so the raw bytes are wrapped on the next line.
		ImageReader reader = (ImageReader) ImageIO.getImageReadersByFormatName("tiff").next();
		reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(run.bytes(1))));
		// true lets the reader scan the whole stream to count pages, one per page of the two-page
		// input; index 1 below is the second page, counted from zero.
		assertEquals(2, reader.getNumImages(true));
		assertEquals(595, reader.getWidth(1));
		assertEquals(842, reader.getHeight(1));

		assertEquals(1, run.status(2));

		assertEquals(1, run.status(3));
		assertArrayEquals(new String[] { "Scan", "Scan" }, texts(run.bytes(3)));
	}

	@Test
	public void aBadPdfFailsEachStep() throws Exception {
		OfficeRun run = new OfficeRun("pdf2tiff.wrf", "no pdf".getBytes(), "application/pdf");
		assertEquals(-1, run.status(1));
		assertEquals(-1, run.status(2));
		assertEquals(-1, run.status(3));
	}
}
