/*
 * Runs the image process office/image.wrf on a 40x20 red PNG and checks each output by its format
 * name and pixel size, then feeds bytes that are no image and expects the first action to report
 * -1.
 */
package de.lanritro.integration.adapter.image2image;

import static de.lanritro.integration.adapter.pdf.OfficeRun.image;
import static de.lanritro.integration.adapter.pdf.OfficeRun.png;
import static org.junit.Assert.assertEquals;

import de.lanritro.integration.adapter.pdf.OfficeRun;

import java.awt.Color;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

import org.junit.Test;

/**
 * ImageToImageAdapter run by iXadMan in the process office/image.wrf.
 */
public class ImageToImageAdapterTest {

	/** @return format name, width and height of the image */
	private static String describe(byte[] image) throws Exception {
		// The reader is found by sniffing the bytes, then given a second stream over the same
		// bytes so it reads from the first byte. The format name is lower-cased, so "JPEG" is
		// compared as "jpeg".
		ImageReader reader = (ImageReader) ImageIO.getImageReaders(ImageIO.createImageInputStream(new ByteArrayInputStream(image))).next();
		reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(image)));
		return reader.getFormatName().toLowerCase() + " " + reader.getWidth(0) + "x" + reader.getHeight(0);
	}

	@Test
	public void imagesAreScaledIntoTheFormatAndABadImageFails() throws Exception {
		OfficeRun run = new OfficeRun("image.wrf", png(image(40, 20, Color.RED)), "image/png");
		assertEquals(1, run.status(1));
		assertEquals("jpeg 10x5", describe(run.bytes(1))); // MaxSize keeps the aspect ratio
		assertEquals(1, run.status(2));
		// 40x20 (2:1) became 8x6 (4:3), so this second output is not held to the aspect ratio.
		assertEquals("tif 8x6", describe(run.bytes(2)));

		// The same process and mime type as above, but the content cannot be read as an image.
		OfficeRun bad = new OfficeRun("image.wrf", "no image".getBytes(), "image/png");
		assertEquals(-1, bad.status(1));
	}
}
