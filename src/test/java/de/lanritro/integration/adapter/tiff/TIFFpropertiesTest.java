/*
 * Builds a small palette TIFF in memory with the JDK ImageIO TIFF writer, feeds it to the process
 * tiffproperties.wrf through OfficeRun, and reads the XML properties of action 1 with dom4j XPath.
 * paletteTiff adds three baseline tags to the writer's default metadata. The test can then check
 * that numeric tag values come out with readable names beside their value attribute, and that the
 * color map is listed. A second run on bytes that are no image checks the error status and message
 * of the same process.
 */
package de.lanritro.integration.adapter.tiff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.lanritro.integration.adapter.pdf.OfficeRun;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.plugins.tiff.TIFFTag;
import javax.imageio.stream.ImageOutputStream;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.junit.Test;

/**
 * TIFFproperties run by iXadMan in the process office/tiffproperties.wrf (a multi-page RGB TIFF is
 * read in PDFToTiffAdapterTest).
 */
public class TIFFpropertiesTest {

	/** @return an LZW compressed palette TIFF with the tags orientation 6, threshholding 2 and a description */
	private static byte[] paletteTiff() throws Exception {
		// Two-entry 8-bit palette: index 0 has all components 0, and index 1 has red 255 with
		// green and blue 0.
		IndexColorModel palette = new IndexColorModel(8, 2, new byte[] { 0, (byte) 255 }, new byte[] { 0, 0 }, new byte[] { 0, 0 });
		// The image is 7 by 3 pixels, which is where the asserted width 7 and height 3 come from.
		// Every pixel starts at palette index 0.
		BufferedImage image = new BufferedImage(7, 3, BufferedImage.TYPE_BYTE_INDEXED, palette);
		ImageWriter writer = (ImageWriter) ImageIO.getImageWritersByFormatName("tiff").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		// The ImageIO writer only accepts a compression type in explicit mode. LZW then shows up
		// as compression value 5 in the properties.
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		param.setCompressionType("LZW");
		IIOMetadata metadata = writer.getDefaultImageMetadata(new ImageTypeSpecifier(image), param);
		// Building the directory from the default metadata keeps the writer's own fields, such as
		// size, photometric interpretation and color map. Only the three extra fields are added.
		TIFFDirectory directory = TIFFDirectory.createFromMetadata(metadata);
		BaselineTIFFTagSet tags = BaselineTIFFTagSet.getInstance();
		directory.addTIFFField(new TIFFField(tags.getTag(BaselineTIFFTagSet.TAG_ORIENTATION), 6));
		directory.addTIFFField(new TIFFField(tags.getTag(BaselineTIFFTagSet.TAG_THRESHHOLDING), 2));
		directory.addTIFFField(new TIFFField(tags.getTag(BaselineTIFFTagSet.TAG_IMAGE_DESCRIPTION), TIFFTag.TIFF_ASCII, 1,
				new String[] { "red dots" }));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageOutputStream ios = ImageIO.createImageOutputStream(out);
		writer.setOutput(ios);
		// The edited directory goes back as image metadata. No thumbnails and no stream metadata
		// are written.
		writer.write(null, new IIOImage(image, null, directory.getAsMetadata()), param);
		// Closing the stream flushes the bytes into out before they are copied out.
		ios.close();
		return out.toByteArray();
	}

	@Test
	public void tagsAreNamedFromTheirTablesAndABadImageFails() throws Exception {
		OfficeRun run = new OfficeRun("tiffproperties.wrf", paletteTiff(), "image/tiff");
		assertEquals(1, run.status(1));
		Document properties = DocumentHelper.parseText(run.result(1));
		assertEquals("1", properties.valueOf("/tiff_properties/number_of_pages"));
		assertEquals("7", properties.valueOf("/tiff_properties/image1_properties/width"));
		assertEquals("3", properties.valueOf("/tiff_properties/image1_properties/height"));
		assertEquals("LZW", properties.valueOf("/tiff_properties/image1_properties/compression[@value='5']"));
		assertEquals("palette color", properties.valueOf("/tiff_properties/image1_properties/photometric_interpretation[@value='3']"));
		assertEquals("row 0 right, column 0 top", properties.valueOf("/tiff_properties/image1_properties/orientation[@value='6']"));
		assertEquals("ordered dither or halftone", properties.valueOf("/tiff_properties/image1_properties/threshholding[@value='2']"));
		assertEquals("red dots", properties.valueOf("/tiff_properties/image1_properties/description"));
		// TIFF color maps hold 16-bit values with all red entries first. The two red entries are 0
		// for index 0 and 255 scaled to 65535 for index 1.
		assertTrue(properties.valueOf("/tiff_properties/image1_properties/color_map").startsWith("0,65535,"));

		// Bytes that are no TIFF make action 1 end with -1, and its result mentions TIFF.
		OfficeRun bad = new OfficeRun("tiffproperties.wrf", "no image".getBytes(), "image/tiff");
		assertEquals(-1, bad.status(1));
		assertTrue(bad.result(1), bad.result(1).contains("TIFF"));
	}
}
