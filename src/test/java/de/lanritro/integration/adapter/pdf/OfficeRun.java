/*
 * Helper for the office tests. The constructor builds a process instance of office/<wrf> for user
 * 10 from raw bytes and a mime type, and runs it at once, just as the standalone start does.
 * Results and statuses are then read back from target/result.<pid>.<action> and
 * target/status.<pid>.<action>. Static helpers make the test inputs, such as PDFs with one text
 * per page, filled RGB images, PNGs and multi-page TIFFs, and read the page texts back out of a
 * PDF.
 */
package de.lanritro.integration.adapter.pdf;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import de.lanritro.integration.engine.X4engine;
import de.lanritro.integration.engine.X4engineFactory;
import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Runs a process of src/test/resources/repository/10/office as the standalone start does, with a
 * binary or text input, and makes the PDFs and images the office tests feed it.
 */
public class OfficeRun {

	/**
	 * Seeded from the clock times ten and raised by one for each run, so runs in one JVM get
	 * distinct pids and never share result files.
	 */
	private static long nextPid = System.currentTimeMillis() * 10;

	public final long pid = nextPid++;

	public final X4engine engine;

	public OfficeRun(String wrf, byte[] input, String mimeType) {
		// Text types are passed with the charset UTF-8; any other type gets null, so e.g.
		// application/pdf stays raw bytes.
		engine = X4engineFactory.createProcessInstance("10", "office/" + wrf, 0, pid, null,
				X4DocumentFactory.createX4Document(input, mimeType.startsWith("text/") ? "UTF-8" : null, mimeType), null, 0);
		// Process and user id go into the logging context before execute, so the run's log lines
		// carry them.
		MDC.setProcessId(pid);
		MDC.setUserId("10");
		engine.execute();
	}

	public OfficeRun(String wrf, String input) throws IOException {
		// Text input is encoded as UTF-8 and sent as text/xml.
		this(wrf, input.getBytes("UTF-8"), "text/xml");
	}

	/** @return what the action gave, as Result2FileInterceptor wrote it */
	public byte[] bytes(int action) throws IOException {
		return Files.readAllBytes(new File("target/result." + pid + "." + action).toPath());
	}

	public String result(int action) throws IOException {
		return new String(bytes(action), "UTF-8");
	}

	public int status(int action) throws IOException {
		// Parses the whole file content as the status number, e.g. "1" or "-1".
		return Integer.parseInt(new String(Files.readAllBytes(new File("target/status." + pid + "." + action).toPath())));
	}

	/** @return a PDF of A4 pages, each with one of the texts */
	public static byte[] pdf(String[] pageTexts) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Document document = new Document();
		PdfWriter.getInstance(document, out);
		document.open();
		for (int i = 0; i < pageTexts.length; i++) {
			// New pages only between texts, so n texts give n pages.
			if (i > 0)
				document.newPage();
			document.add(new Paragraph(pageTexts[i]));
		}
		document.close();
		return out.toByteArray();
	}

	/** @return the texts of the pages of the PDF */
	public static String[] texts(byte[] pdf) throws Exception {
		PdfReader reader = new PdfReader(pdf);
		String[] texts = new String[reader.getNumberOfPages()];
		PdfTextExtractor extractor = new PdfTextExtractor(reader);
		for (int i = 0; i < texts.length; i++)
			texts[i] = extractor.getTextFromPage(i + 1).trim();
		return texts;
	}

	/** @return an RGB image, filled with the colour */
	public static BufferedImage image(int width, int height, Color color) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		// Graphics context released after the fill, as Java2D expects.
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, width, height);
		g.dispose();
		return image;
	}

	public static byte[] png(BufferedImage image) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** @return a TIFF with one page per image */
	public static byte[] tiff(BufferedImage[] pages) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageWriter writer = (ImageWriter) ImageIO.getImageWritersByFormatName("tiff").next();
		ImageOutputStream ios = ImageIO.createImageOutputStream(out);
		writer.setOutput(ios);
		// A write sequence puts each image on its own TIFF page; the writer and stream are closed
		// before the bytes are taken.
		writer.prepareWriteSequence(null);
		for (int i = 0; i < pages.length; i++)
			writer.writeToSequence(new IIOImage(pages[i], null, null), null);
		writer.endWriteSequence();
		writer.dispose();
		ios.close();
		return out.toByteArray();
	}

	/** @return the file written */
	public static File write(File file, byte[] content) throws IOException {
		Files.write(file.toPath(), content);
		return file;
	}
}
