/*
 * Places pictures loaded from URLs onto pages of an existing PDF. doAddImages reads the PDF
 * element of the input XML and opens a stamper over an in-memory buffer. For each Image element it
 * fetches the picture from its url attribute, sizes and positions it through setImageProperties,
 * and adds it to the over content of the page given by page. A failing image is logged and flags
 * the status, but the rest still run. The stamped PDF is then returned as bytes or XML, depending
 * on the configuration.
 */
package de.lanritro.integration.adapter.pdf;

import com.lowagie.text.Image;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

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
 * Adapter to add a PDFImage to a PDF document. 
 * 
 */
public class PDFImage extends AbstractPDFImage implements Adapter {

	private static Logger logger = Logger.getLogger(PDFImage.class);
	
	private Status status;
	
	private final Configuration configuration = new Configuration(); 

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
	 * Inserts images.
	 */
	public X4Document doAddImages (X4Document input) {
		try {
			Element root = input.getAsDocument().getRootElement();
			
			Element pdf = (Element)root.selectSingleNode("PDF");
			
			@SuppressWarnings("deprecation")
			PdfReader reader = Tool.reader(pdf, configuration.readPartially);
			//use stream
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			PdfStamper stamper = new PdfStamper(reader, out);
			
			List<?> nodes = root.selectNodes("Image");
			Iterator<?> it = nodes.iterator();
			while (it.hasNext()){
				try {
					Element imageElement = (Element) it.next();
					PdfContentByte over = stamper.getOverContent(Integer.parseInt(imageElement.attributeValue("page")));
					// The picture is fetched anew for each Image element, over whatever protocol
					// the URL names, with nothing reused between elements.
					URL url = new URL(imageElement.attributeValue("url"));
					Image image = Image.getInstance(url);
					// true selects picture scaling, so width and height are optional and the ratio
					// is kept when only one is given.
					setImageProperties(image, imageElement, true);
					over.addImage(image);
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
					status.setError();					
				}
			}
			stamper.close();
			
			return Tool.outputOfPDF(out, configuration.toXML);
		} catch (Exception t){
			logger.error(t.getMessage(), t);
			status.setError();
			return X4DocumentFactory.createX4Document(t.toString(), "UTF-8", null);
		}
	}
	/**
	 * Boolean.valueOf accepts only "true" in any case; anything else, including a missing value,
	 * leaves a flag false.
	 */
	public static class Configuration {
		private boolean readPartially, toXML;

		public void setReadPartially(String readPartially) {
			this.readPartially = Boolean.valueOf(readPartially);
		}

		public void setToXML(String toXML) {
			this.toXML = Boolean.valueOf(toXML);
		}
	}
}
