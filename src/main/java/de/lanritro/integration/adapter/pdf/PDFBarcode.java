/*
 * Stamps barcodes onto pages of an existing PDF. doAddBarcodes reads the PDF element of the input
 * XML and opens a stamper that writes into a memory buffer. It then draws one barcode per Barcode
 * element on the over content of the page named by its page attribute, using the element text as
 * the code. The configuration flags decide whether the PDF is read partially and whether the
 * result is wrapped as XML. A failing barcode is logged and marks the status as error but does not
 * stop the others; a failure outside the loop returns a document holding the exception text.
 */
package de.lanritro.integration.adapter.pdf;

import com.lowagie.text.Image;
import com.lowagie.text.pdf.Barcode;
import com.lowagie.text.pdf.Barcode128;
import com.lowagie.text.pdf.Barcode39;
import com.lowagie.text.pdf.BarcodeCodabar;
import com.lowagie.text.pdf.BarcodeEAN;
import com.lowagie.text.pdf.BarcodeInter25;
import com.lowagie.text.pdf.BarcodePostnet;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Element;

/**
 * Adapter to add a PDFBarcode to a PDF document. 
 * 
 */
public class PDFBarcode extends AbstractPDFImage implements Adapter {

	private static Logger logger = Logger.getLogger(PDFBarcode.class);
	
	private Status status;
	
	private final Configuration configuration = new Configuration(); 

	public static class Configuration {
		/**
		 * Boolean.valueOf yields true only for "true" in any case; null or any other text leaves
		 * the flag false.
		 */
		private boolean readPartially, toXML;

		public void setReadPartially(String readPartially) {
			this.readPartially = Boolean.valueOf(readPartially);
		}

		public void setToXML(String toXML) {
			this.toXML = Boolean.valueOf(toXML);
		}
	}
	
	public void init(Status status, long actionId) throws AdapterException {
		this.status = status;	
	}
	
	public Object getConfigurationBean() {
		return configuration;
	}
	
	public void cleanup() throws AdapterException {
		//nothing to do
	}
	
	/**
	 * Inserts barcodes of a given type.
	 */
	public X4Document doAddBarcodes(X4Document input) {
		try {
			Element root = input.getAsDocument().getRootElement();
			
			Element pdf = (Element)root.selectSingleNode("PDF");
			
			@SuppressWarnings("deprecation")
			PdfReader reader = Tool.reader(pdf, configuration.readPartially);
			//use stream
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			PdfStamper stamper = new PdfStamper(reader, out);
			
			List<?> nodes = root.selectNodes("Barcode");
			Iterator<?> it = nodes.iterator();
			// Always false here, so barcodes take the scaling path that demands both height and
			// width.
			boolean isImage = false;
			while (it.hasNext()) {
				Object o = null;
				try {
					Element barcode = (Element) it.next();
					PdfContentByte over = stamper.getOverContent(Integer.parseInt(barcode.attributeValue("page")));

					String type = barcode.attributeValue("type");
					// type is matched case-insensitively. A missing type attribute throws a
					// NullPointerException, which the per-element catch absorbs like an
					// unsupported type.
					if (type.equalsIgnoreCase("39")){
						o = new Barcode39();
					} else if (type.equalsIgnoreCase("128")){
						o = new Barcode128();
					} else if (type.equalsIgnoreCase("Codabar")){
						o = new BarcodeCodabar();
					} else if (type.equalsIgnoreCase("EAN")){
						o = new BarcodeEAN();
					} else if (type.equalsIgnoreCase("Inter25")){ 
						o = new BarcodeInter25();
					} else if (type.equalsIgnoreCase("Postnet")){
						o = new BarcodePostnet();
					} 
					if (o == null){
						throw new IllegalArgumentException("Unsupported barcode type.");
					}
					((Barcode)o).setCode(barcode.getStringValue());
					// The null arguments mean no explicit bar or text colour is passed.
					Image img = ((Barcode)o).createImageWithBarcode(over, null, null);
					setImageProperties(img, barcode, isImage);
					over.addImage(img);
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
					status.setError();
				}
			}
			// Closing the stamper writes the finished PDF into out, so it must happen before the
			// buffer is read.
			stamper.close();
			
			return Tool.outputOfPDF(out, configuration.toXML);
		} catch (Exception t){
			logger.error(t.getMessage(), t);
			status.setError();
			return X4DocumentFactory.createX4Document(t.toString(), "UTF-8", null);
		}
	}
}
