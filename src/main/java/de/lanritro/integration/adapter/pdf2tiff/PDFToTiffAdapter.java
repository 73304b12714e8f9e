package de.lanritro.integration.adapter.pdf2tiff;

import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFPage;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.apache.log4j.Logger;

/**
 * This Adapter converts an PDF to multipage TIFF.
 * The images are RGB images.
 */
public class PDFToTiffAdapter implements Adapter{
	private static final Logger logger = Logger.getLogger(PDFToTiffAdapter.class);
	private static final String IMAGE_FORMAT = "tiff";
	private Status status;
	
	private Configuration configuration;
	
	/* (non-Javadoc)
	 * @see de.lanritro.integration.adapter.core.Adapter#cleanup()
	 */
	public void cleanup() throws AdapterException {
	}

	/* (non-Javadoc)
	 * @see de.lanritro.integration.adapter.core.Adapter#getConfigurationBean()
	 */
	public Object getConfigurationBean() {
		return configuration;
	}

	/* (non-Javadoc)
	 * @see de.lanritro.integration.adapter.core.Adapter#init(de.lanritro.integration.adapter.core.Status, long)
	 */
	public void init(Status status, long arg) throws AdapterException {
		this.status = status;
	}
	
	/* (non-Javadoc)
	 * @see de.lanritro.integration.adapter.core.Adapter#doTransformation(de.lanritro.integration.util.x4documents.X4Document)
	 */
	public X4Document doTransformation(X4Document input){

		//GETTING IMAGES FROM PDF
        PDFFile pdffile;
        Image[] pages = (Image[])null;
        // Declared outside the try so the final return can read it; that return is reached only
        // when the try finished.
        OutputStream outputStream = null;
		try {
			pdffile = new PDFFile(ByteBuffer.wrap(input.getAsByteArray()));
			pages = new Image[pdffile.getNumPages()];
			// PDF page numbers run from 1 to getNumPages; page i is stored at index i-1.
			for(int i = 1; i<=pages.length;i++){
		        PDFPage page = pdffile.getPage(i);
		        // The bounding box size is truncated to whole pixels at one pixel per unit. For
		        // example, 612.9 x 792.4 becomes 612 x 792.
		        Rectangle rect = new Rectangle(0,0,
		        		(int) page.getBBox().getWidth(),
		        		(int) page.getBBox().getHeight());
		        //generate the image
		        Image img = page.getImage(
		                rect.width, rect.height, //width & height
		                rect, // clip rect
		                null, // null for the ImageObserver
		                true, // fill background with white
		                true  // block until drawing is done
		               );
		        //CONVERT VOLATILEIMAGE INTO BUFFERED-IMAGE
		        BufferedImage bi = new BufferedImage(
		        		img.getWidth(null), 
		        		img.getHeight(null), 
		        		BufferedImage.TYPE_INT_RGB);
		        // Redrawing into a TYPE_INT_RGB image makes every page an RGB BufferedImage, which
		        // the RenderedImage cast below relies on.
		        Graphics g = bi.createGraphics();
		        g.drawImage(img,0,0, null);
		        g.dispose();
		        pages[i-1] = bi;
			}
	        
	        //CREATE ONE(!) MULTIPAGE-TIFF

	        //GET TIFF WRITER
	        ImageWriter imageWriter =
	        	(ImageWriter)ImageIO.getImageWritersByFormatName(IMAGE_FORMAT).next();
	        ImageOutputStream ios = null;

	        //INIT
	        outputStream = new ByteArrayOutputStream();
			ios = ImageIO.createImageOutputStream(outputStream);

			//IMAGEWRITER
			imageWriter.setOutput(ios);
			// prepareWriteSequence, writeToSequence and endWriteSequence must run in this order to
			// put all pages into one TIFF. A writer without sequence support throws here, which
			// lands in the catch block.
			imageWriter.prepareWriteSequence(null);
			//WRITE EVERY PAGE INTO THE TIFF
			for(int i = 0; i < pages.length;i++){
				IIOImage iioImage = new IIOImage((RenderedImage) pages[i], null, null);
				imageWriter.writeToSequence(iioImage, null);
			}
			imageWriter.endWriteSequence();

			//CLEANUP
			imageWriter.reset();
			// Closing the image stream flushes its buffered bytes into outputStream, so this must
			// happen before toByteArray is read.
			ios.close();
			outputStream.close();	
		} catch (Exception e) {
			// On any failure the caller gets error status and a plain-text document holding the
			// exception message instead of TIFF data.
			logger.error("Some Problems during transformation:",e);
			status.setError();
			return X4DocumentFactory.createX4Document(e.getMessage(), "UTF-8", "text/plain");
		}
		//CREATE NEW X4-DOCUMENT 
        return X4DocumentFactory.createX4Document(((ByteArrayOutputStream)outputStream).toByteArray(),
        		null,null);
	}
	
	/**
	 * Configuration-Bean. No needed configuration yet.
	 * TODO: Possible used configuration:
	 * -multipage or not?
	 * -Size
	 * -Color or bw
	 *
	 */
	public static class Configuration{
	}
}
