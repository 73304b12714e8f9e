/*
 * Static helpers for the PDF adapters: lengths written with a two-letter pt or cm suffix are
 * converted to points. A PdfReader is opened from an XML element holding a URL or base64 content,
 * or from a binary document. Finished PDF bytes are packaged as a binary document or as XML. The
 * XML output has the PDF element shape with encoding="base64" that reader accepts, so one
 * adapter's XML result can feed another.
 */
package de.lanritro.integration.adapter.pdf;

import com.Ostermiller.util.Base64;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.RandomAccessFileOrArray;

import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Hilfsfunktionen fuer die PDF-Adapter.
 */
public class Tool {
	private static final Logger logger = Logger.getLogger(Tool.class);

	
	private Tool(){}

	
	/**
	 * Null gives -1 as a "not given" marker; "12pt" gives 12, "2.54cm" gives 72, and any other
	 * suffix throws IllegalArgumentException.
	 */
	public static float valueInPoints(String length) {
		
		if (length == null) {
			return -1.0f;
		}
		if (isInPoints(length)) {
			return valueWithoutSuffix(length);
		} else if (isInCentimeters(length)) {
			float cm = valueWithoutSuffix(length);
			return convertCmInPt(cm);
		} else {
			throw new IllegalArgumentException("The suffix \"cm\" or \"pt\" must be specified.");
		}
	}

	
	
	public static float valueWithoutSuffix(String length) {
		// Drops the last two characters, assuming they are the unit suffix checked by the callers.
		String number = length.substring(0, length.length() - 2);
		return Float.parseFloat(number);
	}

	
	
	public static boolean isInPoints(String length) {
		int length_length = length.length();
		// Compared ignoring case, so "12PT" counts; a string shorter than two characters throws
		// StringIndexOutOfBoundsException.
		String ending = length.substring(length_length - 2, length_length);
		return ending.equalsIgnoreCase("pt");
	}
	
	
	
	
	public static boolean isInCentimeters(String length) {
		int length_length = length.length();
		String ending = length.substring(length_length - 2, length_length);
		return ending.equalsIgnoreCase("cm");
	}
	


	public static float convertCmInPt(float cm) {
		// 72 points per inch and 2.54 cm per inch, so 1 cm is about 28.35 pt.
		return (72 * cm) / 2.54f;
	}

	public static float convertPtInCm(float pt) {
		return (pt * 2.54f) / 72;
	}



	public static X4Document outputOfPDF(OutputStream out, boolean toXML) throws UnsupportedEncodingException {
		// The caller must pass a ByteArrayOutputStream; any other stream causes a
		// ClassCastException.
		byte[] pdf = ((ByteArrayOutputStream) out).toByteArray();
		logger.debug("preparing output");
		if (toXML) {
			logger.debug("Output type is XML");
			return X4DocumentFactory.createX4Document(createDom4jDoc(pdf));
		} else {
			logger.debug("Output type is binary");
			return X4DocumentFactory.createX4Document(pdf, null, "application/pdf");
		}
	}
	
	
	
	
	/**
	 * erstellt einen PDF-Reader fuer Base64-String oder URL zur PDF
	 * @param pdfNode 
	 * @param readPartially
	 * @return PdfReader
	 * @throws IOException
	 */
	public static PdfReader reader(Element pdfNode, boolean readPartially) throws IOException {
		
		PdfReader out = null;
		String url_str = pdfNode.attributeValue("url");
		String encoding = pdfNode.attributeValue("encoding");

		// A non-empty url wins over encoding; the encoding value is never checked, so any
		// non-empty value means base64 text content.
		if (url_str != null && url_str.length() > 0) { // PDF per URL
			URL url = new URL(url_str);
			if (readPartially) {
				// Partial reading goes through RandomAccessFileOrArray with a null owner password
				// instead of loading the whole file.
				out = new PdfReader(new RandomAccessFileOrArray(url), null);
			} else {
				out = new PdfReader(url);
			}
		} else if (encoding != null && encoding.length() > 0) { // Es ist base64
			String pdf_base64 = pdfNode.getTextTrim();
			if (readPartially) {
				out = new PdfReader(new RandomAccessFileOrArray((com.Ostermiller.util.Base64.decodeToBytes(pdf_base64))), null); 
			} else {
				out = new PdfReader((com.Ostermiller.util.Base64.decodeToBytes(pdf_base64)));  
			}
		} else {
			throw new IllegalArgumentException("Expects attribute url or encoding.");
		}
		return out;
	}
	
	
	
	
	
	
	/**
	 * 
	 * erstellt einen PDF-Reader fuer X4Document (mit Base64-String oder URL zur PDF, sonst binaeres PDF)
	 * @param doc
	 * @param readPartially
	 * @return PdfReader
	 * @throws IOException
	 */
	public static PdfReader reader(X4Document doc, boolean readPartially) throws IOException{

		try {
			return reader(doc.getAsDocument().getRootElement(), readPartially);
		} catch (org.dom4j.DocumentException de) {
			// If the content does not parse as XML, its bytes are read as a binary PDF, and
			// readPartially is ignored on this path.
			return new PdfReader(doc.getAsByteArray());
		}
	}

	
	
	/**
	 * verpackt Parameter <PDF encoding="base64"> pdf_base64 </PDF> zu einem XML-Dokument
	 * @param pdf
	 * @return XML-Dokument
	 * @throws UnsupportedEncodingException
	 */
	private static Document createDom4jDoc(byte[] pdf) throws UnsupportedEncodingException {
		Document doc = DocumentHelper.createDocument();
		// Holds the full PDF bytes as base64 text, in the form reader expects from its base64
		// branch.
		Element pdfnode = doc.addElement("PDF");
		pdfnode.addAttribute("encoding", "base64");
		pdfnode.addText(Base64.encodeToString(pdf, true));
		return doc;
	}

}
