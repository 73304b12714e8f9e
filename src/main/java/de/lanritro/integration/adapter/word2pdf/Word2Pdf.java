/*
 * Converts Word documents to PDF through a socket connection to an OpenOffice.org server on the
 * configured port. `doWord2PdfFromFile` takes file paths from the `Sourcefile` elements of the
 * input XML and writes each PDF beside its source. It returns a `File` document that lists every
 * written path. `doWord2PdfFromInput` converts the input bytes themselves and returns the PDF
 * bytes. Both need `init` to have stored the status first. On failure both set the status to error
 * and return the exception text as a UTF-8 document.
 */
package de.lanritro.integration.adapter.word2pdf;

import com.artofsolving.jodconverter.DefaultDocumentFormatRegistry;
import com.artofsolving.jodconverter.DocumentConverter;
import com.artofsolving.jodconverter.DocumentFormatRegistry;
import com.artofsolving.jodconverter.openoffice.connection.OpenOfficeConnection;
import com.artofsolving.jodconverter.openoffice.connection.SocketOpenOfficeConnection;
import com.artofsolving.jodconverter.openoffice.converter.OpenOfficeDocumentConverter;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * Konvertiert Word-Dokumente mit Hilfe von JODConverter über einen
 * OpenOffice.org-Server (Socket-Verbindung auf dem konfigurierten Port) nach PDF.
 * 
 */
public class Word2Pdf implements Adapter {
	private Status status;
	/**
	 * This instance is created once and handed out by `getConfigurationBean`, so a port set on it
	 * by the caller is the one used here. If the port is never set it stays 0.
	 */
	private Configuration cbean = new Configuration();

	private static final Logger logger = Logger.getLogger(Word2Pdf.class);

	public void cleanup() throws AdapterException {
	}

	public Object getConfigurationBean() {
		return cbean;
	}

	public void init(Status status, long actionId) throws AdapterException {
		this.status = status;
	}

	public X4Document doWord2PdfFromFile(X4Document input) {
		try {
			// The expression matches `Sourcefile` elements at any depth. If none are found, the
			// server is still contacted and an empty `File` document is returned.
			List nodes = input.getAsDocument().selectNodes("//Sourcefile");
			DocumentFormatRegistry bfr = new DefaultDocumentFormatRegistry();
			try {
				OpenOfficeConnection connection = new SocketOpenOfficeConnection(
						cbean.getPort());
				// One connection serves every file in the loop, and it is disconnected on each
				// exit path below.
				connection.connect();

				Iterator it = nodes.iterator();
				Document document = DocumentHelper.createDocument();
				document.addElement("File");
				Element root = document.getRootElement();
				while (it.hasNext()) {
					Node el = (Node) it.next();
					String sourcefile = el.getStringValue();
					try {
						FileInputStream fis = new FileInputStream(sourcefile);
						// The lookahead makes only the last ".doc" match. For example,
						// "x.doc/y.doc" becomes "x.doc/y.pdf", and "r.docx" becomes "r.pdfx".
						FileOutputStream fos = new FileOutputStream(sourcefile
								.replaceFirst("\\.doc(?!.*\\.doc)", ".pdf"));
						DocumentConverter converter = new OpenOfficeDocumentConverter(
								connection);
						// The source is always read as the doc format, whatever its actual
						// extension.
						converter.convert(fis, bfr
								.getFormatByFileExtension("doc"), fos, bfr
								.getFormatByFileExtension("pdf"));
						fis.close();
						fos.close();
						// The same replacement is recomputed so the listed path equals the written
						// one.
						String destinationfile = sourcefile.replaceFirst(
								"\\.doc(?!.*\\.doc)", ".pdf");
						Element destinationElement = root
								.addElement("Destinationfile");
						destinationElement.setText(destinationfile);

					} catch (Exception ex) {
						logger.error("convertion failed", ex);
						status.setError();
						connection.disconnect();
						return X4DocumentFactory.createX4Document(ex.toString(),
								"UTF-8", null);
					}
				}
				connection.disconnect();
				X4Document result = X4DocumentFactory.createX4Document(
						document, null, "text/xml");
				return result;
			} catch (Exception ex) {
				logger.error("connection to OpenOffice.org failed", ex);
				status.setError();
				return X4DocumentFactory.createX4Document(ex.toString(),
						"UTF-8", null);
			}
		} catch (Exception ex) {
			logger.error("no file given for conversion or file does not exist",
					ex);
			status.setError();
			return X4DocumentFactory.createX4Document(ex.toString(), "UTF-8",
					null);
		}
	}

	public X4Document doWord2PdfFromInput(X4Document input) {
		try {
			DocumentFormatRegistry bfr = new DefaultDocumentFormatRegistry();
			try {
				OpenOfficeConnection connection = new SocketOpenOfficeConnection(
						cbean.getPort());
				connection.connect();
				// The whole PDF is buffered in memory before it is returned.
				ByteArrayOutputStream fos = new ByteArrayOutputStream();
				try {
					DocumentConverter converter = new OpenOfficeDocumentConverter(
							connection);
					// The complete input stream is taken as one doc file.
					converter.convert(input.getAsInputStream(), bfr
							.getFormatByFileExtension("doc"), fos, bfr
							.getFormatByFileExtension("pdf"));
					fos.close();
				} catch (Exception ex) {
					logger.error("convertion failed", ex);
					status.setError();
					return X4DocumentFactory.createX4Document(ex.toString(),
							"UTF-8", null);
				} finally {
					connection.disconnect();
				}
				connection.disconnect();
				// The bytes go out with no charset and the `application/octet-stream` type, in
				// contrast to the `text/xml` result of `doWord2PdfFromFile`.
				X4Document result = X4DocumentFactory.createX4Document(fos
						.toByteArray(), null, "application/octet-stream");
				return result;
			} catch (Exception ex) {
				logger.error("connection to OpenOffice.org failed", ex);
				status.setError();
				return X4DocumentFactory.createX4Document(ex.toString(),
						"UTF-8", null);
			}
		} catch (Exception ex) {
			logger.error("no file given for conversion or file does not exist",
					ex);
			status.setError();
			return X4DocumentFactory.createX4Document(ex.toString(), "UTF-8",
					null);
		}
	}

	public static class Configuration {
		/**
		 * The TCP port of the OpenOffice.org server that `SocketOpenOfficeConnection` connects to.
		 */
		private int port;

		public int getPort() {
			return port;
		}

		public void setPort(int port) {
			this.port = port;
		}

	}
}
