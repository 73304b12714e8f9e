package de.lanritro.integration.adapter;

import com.Ostermiller.util.Base64;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;

import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;

/**
 * This Adapter creates a single file from multiple PDF Input Files
 * Input File Format
 * <?xml version="1.0"?>
 * <Data>
 *   <input order="1">AbCdEfGhIjKlMnOp</input>
 *   <input order="2">AbCdEfGhIjKlMnOp</input>
 * </Data>
 * <p/>
 * output Format
 * <?xml version="1.0"?>
 * <Data>
 *   <output>AbCdEfGhIjKlMnOp</output>
 * </Data>
 *
 * base64 PCDATA is placed under the root element
 */
@SuppressWarnings({"unchecked"})
public class PDFMerger implements de.lanritro.integration.adapter.core.Adapter {

	private static Logger logger = Logger.getLogger(PDFMerger.class);
	private Status status;

	private final Configuration configuration = new Configuration();

	/**
	 * Configuraion
	 */
	public static class Configuration {
	}

	public void init(Status status, long actionId) throws AdapterException {
		this.status = status;
	}

	public Object getConfigurationBean() {
		return configuration;
	}

	public void cleanup() throws AdapterException {
	}

	// Merges the PDFs under /Data/input into one base64 output element, in the sequence given by
	// their order attributes.
	public X4Document doMerge(X4Document input) {

		Document resultXML = null;
		Document inputXML = null;
		try {
			inputXML = input.getAsDocument();
			resultXML = DocumentFactory.getInstance().createDocument();
			Element root = resultXML.addElement("Data");

			// Initialize itext api
			com.lowagie.text.Document document = null;
			PdfCopy writer = null;

			// sort imput documents
			java.util.List ts = new ArrayList();
			Iterator it = inputXML.selectNodes("/Data/input").iterator();
			while (it.hasNext()) {
				Element elm = (Element) it.next();
				String attVal = elm.attributeValue("order");
				logger.debug("add order to list: " + attVal);
				// Inputs are sorted by the numeric value of their order; inputs that share an
				// order keep their document sequence.
				ts.add(elm);
			}
			Collections.sort(ts, new Comparator() {
				public int compare(Object a, Object b) {
					return Double.compare(Double.parseDouble(((Element) a).attributeValue("order")),
							Double.parseDouble(((Element) b).attributeValue("order")));
				}
			});

			logger.debug("number of documents to process: " + ts.size());
			// With no input elements, the result is an empty Data element with no output child.
			if (ts.size() > 0) {

				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				logger.debug("create destination document");
				document = new com.lowagie.text.Document();
				// step 2: creation of the writer
				writer = new PdfCopy(document, baos);
				// step 3: we open the document
				document.open();

				it = ts.iterator();
				while (it.hasNext()) {
					Element elm = (Element) it.next();
					String attVal = elm.attributeValue("order");

					logger.debug("process order=" + attVal);
					// The xpath is logged to identify the input being processed; the data is read
					// from the input element itself.
					String xpath = "/Data/input[@order=" + attVal + "]";
					logger.debug("process input document: " + xpath);
					byte[] data = Base64.decodeToBytes(elm.getText());
					logger.debug("create PdfReader for input document");
					PdfReader reader = new PdfReader(data);
					// Resolves this input's named link targets before its pages are copied.
					reader.consolidateNamedDestinations();

					// step 4: we add content
					int n = reader.getNumberOfPages();
					PdfImportedPage page;

					logger.debug("adding pages to destination document");
					int pc = 0;
					// PdfReader pages are numbered from 1, so pc is incremented before use and
					// runs from 1 to n.
					while (pc < n) {
						pc++;
						page = writer.getImportedPage(reader, pc);
						writer.addPage(page);
					}
				}

				// step 5: we close the document
				document.close();
				// The document must be closed before baos is read, because closing writes the end
				// of the PDF.
				logger.debug("size of output document: " + baos.size());
				Element subelem = root.addElement("output");
				subelem.addAttribute("mimetype", "application/pdf");
				subelem.addAttribute("encoding", "base64");
				subelem.setText(Base64.encodeToString(baos.toByteArray()));
			} else {
				logger.debug("No documents to process ");
			}
		} catch (Throwable t) {

			logger.error(t.getMessage());
			logger.error(t.getLocalizedMessage());
			t.printStackTrace();
			// Any failure sets the error status and returns the exception text instead of XML.
			status.setError();
			return X4DocumentFactory.createX4Document(t.toString(), "UTF-8", null);
		}

		return X4DocumentFactory.createX4Document(resultXML, "UTF-8", "text/xml");
	}

}
