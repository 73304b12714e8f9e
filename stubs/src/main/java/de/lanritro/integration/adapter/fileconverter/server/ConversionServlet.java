/*
 * Stand-in for the conversion servlet of the "fileconverter-server" web application, which isn't in
 * the tree: ConversionBusinessDelegate posts to it. It takes the multipart request the delegate
 * sends (Constants: inputmimetype, outputmimetype, scheme, file, hint_*) and answers status 200
 * with the converted bytes as the body, or an error status with a text message. It converts an
 * image into another image format (javax.imageio) or into a PDF page (iText).
 */
package de.lanritro.integration.adapter.fileconverter.server;

import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

import de.lanritro.integration.adapter.fileconverter.common.Constants;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.repository.http.MultipartRequest;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class ConversionServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(ConversionServlet.class);

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		byte[] result;
		String outputType;
		try {
			MultipartRequest multipart = new MultipartRequest(request);
			String inputType = multipart.getParameter(Constants.PARAM_INPUT_MIMETYPE);
			outputType = multipart.getParameter(Constants.PARAM_OUTPUT_MIMETYPE);
			MultipartRequest.FileInfo file = multipart.getFileInfo(Constants.PARAM_FILE);
			if (file == null || outputType == null) {
				response.sendError(HttpServletResponse.SC_BAD_REQUEST, "The parts " + Constants.PARAM_FILE + " and "
						+ Constants.PARAM_OUTPUT_MIMETYPE + " are needed.");
				return;
			}
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(file.getContent()));
			if (image == null) {
				response.sendError(HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE, "Cannot read " + inputType + " as an image.");
				return;
			}
			logger.debug("converting " + inputType + " into " + outputType);
			if ("application/pdf".equalsIgnoreCase(outputType)) {
				result = toPdf(image);
			} else {
				result = toImage(image, outputType);
				if (result == null) {
					response.sendError(HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE, "Cannot write " + outputType + ".");
					return;
				}
			}
		} catch (Exception e) {
			LogHelper.generalError(e);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.toString());
			return;
		}
		response.setContentType(outputType);
		response.setContentLength(result.length);
		response.getOutputStream().write(result);
	}

	/** @return a PDF with the image as its one page, of the image's size */
	private static byte[] toPdf(BufferedImage image) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Document document = new Document(new Rectangle(image.getWidth(), image.getHeight()), 0, 0, 0, 0);
		PdfWriter.getInstance(document, out);
		document.open();
		document.add(Image.getInstance(image, null));
		document.close();
		return out.toByteArray();
	}

	/** @return the image in the format of the MIME type, or null when no writer has it */
	private static byte[] toImage(BufferedImage image, String mimeType) throws IOException {
		Iterator writers = ImageIO.getImageWritersByMIMEType(mimeType);
		if (!writers.hasNext())
			return null;
		ImageWriter writer = (ImageWriter) writers.next();
		if (!writer.getOriginatingProvider().canEncodeImage(image)) {
			// e.g. JPEG and BMP have no alpha channel
			BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = rgb.createGraphics();
			g.drawImage(image, 0, 0, java.awt.Color.WHITE, null);
			g.dispose();
			image = rgb;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageOutputStream ios = ImageIO.createImageOutputStream(out);
		writer.setOutput(ios);
		writer.write(image);
		writer.dispose();
		ios.close();
		return out.toByteArray();
	}
}
