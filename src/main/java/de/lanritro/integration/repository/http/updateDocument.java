/*
 * Accepts a multipart upload of an XML document and stores it in the Xstore repository through
 * updateDocument. The collection, document name and file part all come from the multipart form.
 * Success, failure, or the message of a caught exception is answered as an XML body built by
 * XMLresponse, not as an HTTP error status.
 */
package de.lanritro.integration.repository.http;

import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.repository.CollectionNotFoundException;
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
 * This servlet handles document uploads
 */

public class updateDocument extends HttpServlet {
	private static final long serialVersionUID = 8542661598411849817L;

	/**
	 * Constructor of the object. <br>
	 */
	public updateDocument() {
		super();
	}

	/**
	 * Destruction of the servlet. <br>
	 */
	@Override
	public void destroy() {
		super.destroy();
	}

	/**
	 * Initialization of the servlet. <br>
	 * 
	 * @throws ServletException if an error occurs
	 */
	public void init() throws ServletException {
	}

	public void service(final HttpServletRequest request,
			final HttpServletResponse response) {

		String xmlOut = null;
		PrintWriter out = null;

		try {
			boolean result = false;
			// A new client is created for each request, unlike the servlets that read from the
			// store.
			final Xstore ixstore = new XstoreClient();
			String document = null;

			final MultipartRequest mr = new MultipartRequest(request);
			document = mr.getParameter("docName");

			final String collection = mr.getParameter("collection");
			final MultipartRequest.FileInfo fileinfo = mr.getFileInfo("file");
			// The bytes are first decoded as ISO-8859-1, which maps every byte to one character
			// and so cannot fail, only to find the declared encoding. The bytes are then decoded
			// again with that encoding to give the text sent to the store.
			final String content = new String(fileinfo.getContent(), XML2StringReader.getXMLEncoding(new String(fileinfo.getContent(), "ISO-8859-1")));

			result = ixstore.updateDocument(collection, document, content);
			// A false result from the store still yields an XML error body rather than an
			// exception.
			if (result) {
				xmlOut = XMLresponse.getSuccessResponse();
			} else {
				xmlOut = XMLresponse.getErrorResponse();
			}
		} catch (final CollectionNotFoundException cnf) {
			xmlOut = XMLresponse.getResponse(cnf.getMessage());
		} catch (final RemoteException rme) {
			xmlOut = XMLresponse.getResponse(rme.getMessage());
		} catch (final MessagingException me) {
			xmlOut = XMLresponse.getResponse(me.getMessage());
		} catch (final IOException io) {
			xmlOut = XMLresponse.getResponse(io.getMessage());
		}
		// Runs after the try-catch so that the success body and every caught-exception body are
		// written to the client the same way.
		try {

			response.setContentType("text/xml; charset=windows-1250");

			out = response.getWriter();
			out.write(xmlOut);
		} catch (final IOException e) {
			LogHelper.generalError(e);
		}
	}
}
