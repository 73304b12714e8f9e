/*
 * Servlet that stores an uploaded XML file. It parses the multipart request, reads the docName and
 * collection fields and the "file" part, decodes the file's bytes as text, and hands that text to
 * XstoreClient.insertDocument. An existing document, a missing collection, or a remote, multipart
 * or I/O error each becomes a reply carrying the exception's escaped message. Otherwise the
 * boolean result picks the success or error reply.
 */
package de.lanritro.integration.repository.http;

import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.repository.CollectionNotFoundException;
import de.lanritro.integration.repository.DocumentAlreadyExistException;
import de.lanritro.integration.repository.client.XstoreClient;
import de.lanritro.integration.repository.client.api.Xstore;
import de.lanritro.integration.util.XML2StringReader;

import java.io.IOException;
import java.io.PrintWriter;
import java.rmi.RemoteException;

import javax.mail.MessagingException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet returns the xml response with a success message to the client,
 * an error response, or the message of an exception that occurred.
 * 
 */
public class insertDocument extends HttpServlet {

	private static final long serialVersionUID = 7883171307211750722L;

	public void service(HttpServletRequest request, HttpServletResponse response) {
		String xmlOut = null;
		PrintWriter out = null;
		try {
			boolean result = false;
			Xstore ixstore = new XstoreClient();
			String document = null;

			// building new MultipartRequest
			MultipartRequest mr = new MultipartRequest(request);

			// find field and fileInfo
			document = mr.getParameter("docName");
			// The form fields are read from the parsed multipart body, not from
			// request.getParameter.
			String collection = mr.getParameter("collection");
			MultipartRequest.FileInfo fileinfo = mr.getFileInfo("file");
			// The bytes are first read as ISO-8859-1, which maps every byte to one character, so
			// getXMLEncoding can inspect the declaration whatever the real charset is. The bytes
			// are then decoded again with the charset name it returns, so multi-byte characters
			// survive in a file declared as UTF-8.
			String content = new String(fileinfo.getContent(), XML2StringReader.getXMLEncoding(new String(fileinfo.getContent(), "ISO-8859-1")));

			result = ixstore.insertDocument(collection, document, content);

			if (result) {
				xmlOut = XMLresponse.getSuccessResponse();
			} else {
				xmlOut = XMLresponse.getErrorResponse();
			}
		} catch (DocumentAlreadyExistException e) {
			xmlOut = XMLresponse.getResponse(e.getMessage());
		} catch (CollectionNotFoundException e) {
			xmlOut = XMLresponse.getResponse(e.getMessage());
		} catch (RemoteException e) {
			// This handler must come before the IOException one, because RemoteException is a
			// subclass of IOException and the compiler rejects a catch that can never be reached.
			xmlOut = XMLresponse.getResponse(e.getMessage());
		} catch (MessagingException e) {
			xmlOut = XMLresponse.getResponse(e.getMessage());
		} catch (IOException e) {
			xmlOut = XMLresponse.getResponse(e.getMessage());
		}
		// The content type is set before getWriter so that the windows-1250 charset applies. Only
		// failures to write are logged.
		try {
			// set the right content type, xml with windows-1250 encoding
			response.setContentType(XMLresponse.CONTENT_TYPE_XML);
			out = response.getWriter();
			out.write(xmlOut);
		} catch (IOException e) {
			LogHelper.generalError(e);
		}
	}

	/**
	 * Initialization of the servlet. <br>
	 * 
	 * @throws ServletException
	 *             if an error occures
	 */
	public void init() throws ServletException {
	}

	public void destroy() {
		super.destroy();
	}
}
