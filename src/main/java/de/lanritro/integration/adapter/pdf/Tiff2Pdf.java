/*
 * Converts a multi-page TIFF, read from the incoming document's byte stream, into a new PDF with
 * one page per TIFF page. doConvert writes through a PdfWriter into memory, draws each image on
 * the direct content, optionally scaled, placed and topped by a header paragraph, and returns the
 * bytes via Tool.outputOfPDF. On failure the TIFF source and the document are closed quietly and
 * an error document is returned.
 */
package de.lanritro.integration.adapter.pdf;

import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.RandomAccessFileOrArray;
import com.lowagie.text.pdf.codec.TiffImage;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.ByteArrayOutputStream;

import org.apache.log4j.Logger;

/**
 * Konvertiert TIF in PDF
 */
public class Tiff2Pdf extends AbstractPDFImage implements Adapter {

	private static Logger logger = Logger.getLogger(Tiff2Pdf.class);
	private Status status;
	private final Configuration configuration = new Configuration();

	
	public void init(Status status, long actionID) throws AdapterException {
		this.status = status;
	}
	

	public Object getConfigurationBean() {
		return configuration;
	}
	

	public void cleanup() throws AdapterException {
	}


	public X4Document doConvert(X4Document doc) {

		RandomAccessFileOrArray ra = null;
		// Declared outside the try so the catch block can close it.
		Document d = new Document();
		try {

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			PdfWriter writer = PdfWriter.getInstance(d, out);
			int pagenumber = 0;
			d.open();
			PdfContentByte cb = writer.getDirectContent();
			int comps = 0;

			ra = new RandomAccessFileOrArray(doc.getAsInputStream());
			comps = TiffImage.getNumberOfPages(ra);
			
			// je TIFF-Seite eine PDF-Seite
			for (int c = 0; c < comps; ++c) {
				// As in PDFTiffImage, the source is reopened before each page after the first.
				if(c>0) ra.reOpen();
				Image img = TiffImage.getTiffImage(ra, c + 1);
				// A null image is skipped without a new page, so the PDF can have fewer pages than
				// the TIFF.
				if (img != null) {
					if (this.configuration.isScale()) {
						// Scaling by 72 / dpi prints the image at its physical size: at 300 dpi
						// the factor is 24 percent, so 2480 pixels become about 595 points.
						img.scalePercent((72f / img.getDpiX()) * 100);
					}
					// A negative value in either coordinate skips setAbsolutePosition; both
					// default to 0.
					if (this.configuration.getXPos() > -1 && this.configuration.getYPos() > -1) {
						img.setAbsolutePosition(this.configuration.getXPos(), this.configuration.getYPos());
					}
					// The header is added to every page, ahead of its image.
					if(this.configuration.getHeader()!=null)d.add(new Paragraph(this.configuration.getHeader()));
					cb.addImage(img);
					// Starting a new page after each image keeps each TIFF page on its own PDF
					// page.
					d.newPage();
					pagenumber++;
				}
			}
			
			ra.close();
			d.close();
			return Tool.outputOfPDF(out, this.configuration.isToXML());

		} catch (Exception t) {
			logger.error(t.getMessage(), t);
			// ra is still null if the failure came before it was opened; the empty catch swallows
			// that too.
			try {ra.close();} catch (Exception ex){}
			try {d.close();} catch(Exception ex){}
							
			status.setError();
			return X4DocumentFactory.createX4Document(t.toString(), "UTF-8", null);
		}
	}



	
	/**
	 * Konfigurationsklasse fuer die WebGui-Parameter
	 *
	 */
	public static class Configuration {
		private boolean toXML = false;
		private String header;
		private int xPos=0;
		private int yPos=0;
		private boolean scale=false;
		

		public boolean isScale() {
			return scale;
		}

		public void setScale(boolean scale) {
			this.scale = scale;
		}

		public int getXPos() {
			return xPos;
		}

		public void setXPos(int pos) {
			this.xPos = pos;
		}
		
		public int getYPos() {
			return yPos;
		}

		public void setYPos(int pos) {
			this.yPos = pos;
		}		
		
		public boolean isToXML() {
			return toXML;
		}

		public void setToXML(boolean xml) {
			this.toXML = xml;
		}

		public String getHeader() {
			return header;
		}

		public void setHeader(String header) {
			this.header = header;
		}
		

		/**
		 * String overload for the same flag; only "true", in any case, sets it.
		 */
		public void setToXML(String toXML) {
			this.toXML = Boolean.valueOf(toXML).booleanValue();
		}
	}
}
