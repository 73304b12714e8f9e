/*
 * Fills PDF forms from FDF or XFDF data and flattens them, or exports the field values of a PDF
 * form as FDF. Each do-method takes the input bytes, works fully in memory and returns the
 * produced bytes. On any Throwable it logs only the message, marks the status as error and returns
 * a text document with the exception text instead. No configuration is used, though
 * getConfigurationBean still hands out an empty bean.
 */
package de.lanritro.integration.adapter.pdf;

import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.FdfReader;
import com.lowagie.text.pdf.FdfWriter;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.XfdfReader;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.ByteArrayOutputStream;

import org.apache.log4j.Logger;

/**
 * Adapter to fill in and flatten PDF forms with XFDF or FDF documents
 * and to export form data as FDF.
 * 
  */
public class PDFFormular implements Adapter {

	private static Logger logger = Logger.getLogger(PDFFormular.class);
	
	private Status status;
	
	private final Configuration configuration = new Configuration(); 

	public static class Configuration {
		//needs no configuration object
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
	 * Flattens the form and the given data.
	 */
	public X4Document doFlattenXFDF (X4Document input) {
		try {
			XfdfReader xfdf = new XfdfReader (input.getAsByteArray());
			// The form PDF is opened from the file specification named inside the XFDF, not from
			// the input, so that location must be readable by this process.
			PdfReader reader = new PdfReader(xfdf.getFileSpec());
			ByteArrayOutputStream out = new ByteArrayOutputStream ();
			PdfStamper stamper = new PdfStamper (reader, out);
			AcroFields form = stamper.getAcroFields();
			form.setFields(xfdf);
			// Flattening turns the filled fields into fixed page content, so the output has no
			// editable fields left.
			stamper.setFormFlattening(true);
			stamper.close();
			return X4DocumentFactory.createX4Document(out.toByteArray (), null, "application/pdf");
		} catch (Throwable t){
			logger.error(t.getMessage());
			status.setError();
			return X4DocumentFactory.createX4Document(t.toString(), "UTF-8", null);
		}
	}
	
	/**
	 * Input: FDF (Binary) referencing the PDF form
	 * Output: PDF (Binary). 
	 */
	public X4Document doFlattenFDF (X4Document input) {
		try {
			// Same steps as doFlattenXFDF, but with binary FDF input.
			FdfReader fdf = new FdfReader(input.getAsByteArray());
			PdfReader reader = new PdfReader (fdf.getFileSpec());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			PdfStamper stamper = new PdfStamper (reader, out);
			AcroFields form = stamper.getAcroFields();
			form.setFields(fdf);
			stamper.setFormFlattening(true);
			stamper.close();
			return X4DocumentFactory.createX4Document(out.toByteArray (), null, "application/pdf");
		} catch (Throwable t){
			logger.error(t.getMessage());
			status.setError();
			return X4DocumentFactory.createX4Document(t.toString(), "UTF-8", null);
		}
	}
	
	/**
	 * Exports a FDF document from the given PDF document.
	 * 
	 */
	public X4Document doExportFDF (X4Document input) {
		try {
			PdfReader reader = new PdfReader (input.getAsByteArray());
			AcroFields form = reader.getAcroFields();
			FdfWriter fdf = new FdfWriter();
			form.exportAsFdf(fdf);
			// The exported FDF always refers to the fixed file name PDF.pdf rather than a name
			// taken from the input.
			fdf.setFile ("PDF.pdf");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			fdf.writeTo(out);
			// The FDF bytes are returned labelled as text/plain with UTF-8.
			return X4DocumentFactory.createX4Document(out.toByteArray(), "UTF-8", "text/plain");
		} catch (Throwable t){
			logger.error(t.getMessage());
			status.setError();
			return X4DocumentFactory.createX4Document(t.toString(), "UTF-8", null);
		}
	}
}
