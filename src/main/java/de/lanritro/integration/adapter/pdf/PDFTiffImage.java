/*
 * Stamps TIFF pages onto an existing PDF. doAddImages opens the PDF child of the root element with
 * Tool.reader, then walks each TIFF child, which has a url attribute and image children naming a
 * target page. Each image gets setImageProperties with its element and is drawn on that page's
 * over-content through a PdfStamper writing into memory. After all images, the stamper is closed
 * and the bytes go out through Tool.outputOfPDF as binary or base64 XML. Any failure gives an
 * error status and a document holding the exception text.
 */
package de.lanritro.integration.adapter.pdf;

import com.lowagie.text.Image;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.RandomAccessFileOrArray;
import com.lowagie.text.pdf.codec.TiffImage;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Element;

/**
 * Fuegt einem PDF die uebergebene(n) Tiffgrafik(en) hinzu
 */

public class PDFTiffImage extends AbstractPDFImage implements Adapter {
	
	private static Logger logger = Logger.getLogger(PDFTiffImage.class);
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

	/**
	 * Fuegt einem PDF ein oder mehere TIFF-Grafiken hinzu
	 * 
	 * @param doc 
	 * XML, welches die URL zum PDF sowie URL/Seitennummer zu den Grafiken enthaelt.
	 * Die Tiff-Grafiken koennen als Mehrseitentiff pauschal fuer alle oder als Einzelgrafiken (je TIFF-Seite ein image-Tag, mit Angabe index) uebergeben werden.
	 * 
	 * @return PDF mit Tiff-Grafiken, je nach Konfigurationseinstellungen als XML mit Base64-Inhalt oder als binaeres Dokument.
	 */
	public X4Document doAddImages(X4Document doc) {

		try {

			Element topNode = doc.getAsDocument().getRootElement();
			Element pdfNode = (Element) topNode.selectSingleNode("PDF");
			PdfReader reader = Tool.reader(pdfNode, this.configuration.readPartially);
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			// The stamper writes into output, and only stamper.close below completes the PDF, so
			// output must not be read before that.
			PdfStamper stamper = new PdfStamper(reader, output);

			//je TIFF-Element auswerten
			List tiffs = topNode.selectNodes("TIFF");
			Iterator it_tiffs = tiffs.iterator();
			while (it_tiffs.hasNext()) {
				try {
					Element tiffNode = (Element) it_tiffs.next();
					List images = tiffNode.elements("image");
					// A missing url attribute makes the URL constructor throw, which the inner
					// catch turns into an error result.
					URL tiffURL = new URL(tiffNode.attributeValue("url"));

					// One random-access source per TIFF element, shared by all its image elements
					// and closed after them.
					RandomAccessFileOrArray ra = new RandomAccessFileOrArray(tiffURL);
					// je image Grafik auswerten
					Iterator it_image = images.iterator();
					while (it_image.hasNext()) {
						Element image = (Element) it_image.next();
						String index = image.attributeValue("index");

						// Parameter auswerten
						int pagenr = Integer.parseInt(image.attributeValue("page"));
						
						// Without index all TIFF pages go onto consecutive PDF pages from page on:
						// page="3" with a three-page TIFF puts TIFF pages 1, 2, 3 onto PDF pages
						// 3, 4, 5, so the PDF needs that many pages.
						if(index==null||index.length()==0){  //alle Seiten
						    for(int m=0; m<TiffImage.getNumberOfPages(ra); m++){
								int i = pagenr + m;

								PdfContentByte over = stamper.getOverContent(i);
							    // Every read after the first starts from a reopened source.
							    if(m>0) ra.reOpen();
							    Image img = TiffImage.getTiffImage(ra, m + 1);
								setImageProperties(img, image, true);
								over.addImage(img);
						    }
						}else{  //Einzelseite
							// With index only that TIFF page, counted from 1 as the m + 1 above
							// shows, goes onto PDF page pagenr.
							int tiffpage = Integer.parseInt(index);
							PdfContentByte over = stamper.getOverContent(pagenr);
							Image img = TiffImage.getTiffImage(ra, tiffpage);
							setImageProperties(img, image, true);
							over.addImage(img);
						}
					}
					// for images
					ra.close();
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
					status.setError();
					// The first failing TIFF element ends the call at once; the stamper is never
					// closed, so no partial PDF is returned.
					return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
				}
			} // for TIFFs
			stamper.close();
			return Tool.outputOfPDF(output, this.configuration.toXML);

		} catch (Exception t) {
			// Covers XML parsing, opening the reader, creating the stamper and closing it.
			logger.error(t.getMessage(), t);
			status.setError();
			return X4DocumentFactory.createX4Document(t.toString(), "UTF-8", null);
		}
	}

	
	
	/**
	 * Konfigurationsklasse fuer die WebGui-Parameter
	 *
	 */
	public static class Configuration {
		private boolean readPartially;
		private boolean toXML;

		
		public void setReadPartially(String value) {
			readPartially = Boolean.valueOf(value).booleanValue();
		}
		
		public void setToXML(String toXML) {
			this.toXML = Boolean.valueOf(toXML).booleanValue();
		}
	}
}
