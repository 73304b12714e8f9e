/*
 * Builds an order with three image parts in different encodings, runs it through a process whose
 * two actions use the old and new parameter names of the conversion adapter, and checks the
 * decoded outputs. Class setup starts the server and writes both adapter configuration files into
 * the test repository; removeConfigurations deletes them afterwards. The helpers are static and
 * not private, so other tests can build and check the same order.
 */
package de.lanritro.integration.adapter.conversionadapter;

import static de.lanritro.integration.adapter.pdf.OfficeRun.image;
import static de.lanritro.integration.adapter.pdf.OfficeRun.png;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.pdf.PdfReader;

import de.lanritro.integration.adapter.pdf.OfficeRun;
import de.lanritro.integration.server.X4Server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;
import javax.mail.internet.MimeUtility;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Both ConversionAdapters run by iXadMan in the process office/conversion.wrf: the fileconverter
 * filter sends the binary parts of the input to the conversion servlet of the web app (X4Server)
 * and puts the answers into output envelopes.
 */
public class ConversionAdaptersTest {

	/**
	 * Namespace of every binaries element and attribute; both adapters are told it through their
	 * configuration.
	 */
	static final String NS = "http://www.lanritro.de/xmlns/binarydata";

	private static final Namespace BINARIES = new Namespace("binaries", NS);

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Static so the after-class step can delete the files the before-class step wrote.
	 */
	private static File[] configurations;

	@BeforeClass
	public static void configureTheServletOfTheWebApp() throws Exception {
		X4Server.start();
		String servlet = X4Server.url + "fileconverter-server/convert";
		// Work folder for the adapters, removed together with the class rule.
		String temp = folder.newFolder("temp").getPath();
		File office = new File("src/test/resources/repository/10/office");
		configurations = new File[] { new File(office, "conversionold.xml"), new File(office, "conversionnew.xml") };
		// The first file uses the parameter names nameSpaceURI and tempDir with the adapter class
		// as a literal; the second uses nameSpace and tmpDir with the class taken from
		// ConversionAdapter, so each action exercises one naming.
		OfficeRun.write(configurations[0], ("<Adapter><Parameter name=\"Adapter\" value=\"de.lanritro.integration.adapter.ConversionAdapter\"/>"
				+ "<Parameter name=\"nameSpaceURI\" value=\"" + NS + "\"/><Parameter name=\"servletURI\" value=\"" + servlet + "\"/>"
				+ "<Parameter name=\"tempDir\" value=\"" + temp + "\"/></Adapter>").getBytes("UTF-8"));
		OfficeRun.write(configurations[1], ("<Adapter><Parameter name=\"Adapter\" value=\"" + ConversionAdapter.class.getName() + "\"/>"
				+ "<Parameter name=\"nameSpace\" value=\"" + NS + "\"/><Parameter name=\"servletURI\" value=\"" + servlet + "\"/>"
				+ "<Parameter name=\"tmpDir\" value=\"" + temp + "\"/></Adapter>").getBytes("UTF-8"));
	}

	@AfterClass
	public static void removeConfigurations() {
		// The null check covers a setup that threw before configurations was assigned.
		for (int i = 0; configurations != null && i < configurations.length; i++)
			configurations[i].delete();
	}

	/** @return the binaries:data element, with its hint and input envelope */
	static Element data(Element parent, String outputType, String encoding) {
		// Every attribute and element is qualified with the binaries prefix; a dpi of 72 is passed
		// as a conversion hint.
		Element data = parent.addElement(new QName("data", BINARIES));
		data.addAttribute(new QName("input-mimetype", BINARIES), "image/png");
		data.addAttribute(new QName("output-mimetype", BINARIES), outputType);
		data.addAttribute(new QName("scheme", BINARIES), "scan");
		data.addElement(new QName("conversion-hint", BINARIES)).addAttribute(new QName("name", BINARIES), "dpi").setText("72");
		// Returns the input envelope rather than data, so callers set its text or add a reference
		// directly.
		return data.addElement(new QName("inputenvelope", BINARIES)).addAttribute(new QName("encoding", BINARIES), encoding);
	}

	/**
	 * @return an order with a base64 PNG to JPEG, a uuencoded PNG to PDF and a PNG to GIF that
	 *         the order references (written into the folder)
	 */
	public static Document order(BufferedImage image, String firstOutputType, File folder) throws Exception {
		Document order = DocumentHelper.createDocument();
		Element root = order.addElement("order");
		root.add(BINARIES);
		root.addElement("id").setText("7");
		// The MIME encoder breaks the text into lines, which the MIME decoder in outputs accepts
		// again.
		data(root, firstOutputType, "base64").setText(Base64.getMimeEncoder().encodeToString(png(image)));
		ByteArrayOutputStream uu = new ByteArrayOutputStream();
		OutputStream encoder = MimeUtility.encode(uu, "uuencode");
		encoder.write(png(image));
		// close writes the final uuencode lines; reading uu before it would give an incomplete
		// encoding.
		encoder.close();
		data(root, "application/pdf", "uu").setText(uu.toString("US-ASCII"));
		File file = OfficeRun.write(new File(folder, "scan.png"), png(image));
		// The third part carries no inline data, only a file URL to the PNG written into the
		// folder.
		data(root, "image/gif", "base64").addElement(new QName("reference", BINARIES)).addAttribute(new QName("url", BINARIES),
				file.toURI().toString());
		return order;
	}

	/** @return the decoded output envelopes of the converted order */
	static byte[][] outputs(String converted) throws Exception {
		// local-name() matches outputenvelope whatever its prefix; the nodes come in document
		// order, which assertConverted relies on for JPEG, PDF and GIF.
		List envelopes = DocumentHelper.parseText(converted).selectNodes("//*[local-name()='outputenvelope']");
		byte[][] outputs = new byte[envelopes.size()][];
		for (int i = 0; i < outputs.length; i++)
			outputs[i] = Base64.getMimeDecoder().decode(((Element) envelopes.get(i)).getText());
		return outputs;
	}

	/** the order converted: JPEG, PDF and GIF of the 30 x 20 image, the rest as it was */
	public static void assertConverted(String converted) throws Exception {
		Document document = DocumentHelper.parseText(converted);
		assertEquals("7", document.valueOf("//id"));
		byte[][] outputs = outputs(converted);
		assertEquals(3, outputs.length);
		BufferedImage jpeg = ImageIO.read(new ByteArrayInputStream(outputs[0]));
		assertEquals(30, jpeg.getWidth());
		// The first two bytes must be 0xFF 0xD8, the JPEG start-of-image marker, beyond ImageIO
		// being able to read the data.
		assertEquals((byte) 0xff, outputs[0][0]);
		assertEquals((byte) 0xd8, outputs[0][1]);
		PdfReader pdf = new PdfReader(outputs[1]);
		assertEquals(1, pdf.getNumberOfPages());
		// The single PDF page is 30 units wide, matching the 30-pixel image width.
		assertEquals(30f, pdf.getPageSize(1).getWidth(), 0.01f);
		assertEquals("GIF8", new String(outputs[2], 0, 4, "US-ASCII"));
	}

	@Test
	public void bothAdaptersHaveTheBinaryPartsConverted() throws Exception {
		OfficeRun run = new OfficeRun("conversion.wrf", order(image(30, 20, Color.ORANGE), "image/jpeg", folder.getRoot()).asXML());
		assertEquals(1, run.status(1));
		// Only the first action's result is checked for the XML declaration and the Data element
		// wrapped around order.
		assertTrue(run.result(1).startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Data><order"));
		assertConverted(run.result(1));
		assertEquals(1, run.status(2));
		assertConverted(run.result(2));
	}

	@Test
	public void aConversionTheServletCannotDoFailsBothAdapters() throws Exception {
		OfficeRun run = new OfficeRun("conversion.wrf", order(image(30, 20, Color.ORANGE), "image/x-none", folder.getRoot()).asXML());
		assertEquals(-1, run.status(1));
		assertTrue(run.result(1), run.result(1).contains("Could not convert the files"));
		assertEquals(-1, run.status(2));
		assertTrue(run.result(2).contains("Could not convert the files"));
	}
}
