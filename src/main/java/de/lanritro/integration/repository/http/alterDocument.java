/*
 * Servlet that asks the store to alter a document. It passes the collection, docName and
 * newDocName request parameters to a new XstoreClient and answers with the XMLresponse success or
 * error reply. A DocumentNotFoundException turns into a reply that carries its escaped message
 * instead.
 */
package de.lanritro.integration.repository.http;

import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.repository.DocumentNotFoundException;
import de.lanritro.integration.repository.client.XstoreClient;
import de.lanritro.integration.repository.client.api.Xstore;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class alterDocument extends HttpServlet {
	private static final long serialVersionUID = 1732097972657261868L;

	public void service(HttpServletRequest request, HttpServletResponse response) {
		PrintWriter out = null;
		Xstore ixstore;
		String xmlOut = null;
		try {
			ixstore = new XstoreClient();

			String newDocName = null;
			boolean result = false;
			String collection = request.getParameter("collection");
			String docName = request.getParameter("docName");
			newDocName = request.getParameter("newDocName");
			// Parameters are passed as read, so an absent one arrives as null. Only the boolean
			// result chooses between the success and error replies.
			result = ixstore.alterDocument(collection, docName, newDocName);

			if (result) {
				xmlOut = XMLresponse.getSuccessResponse();
			} else {
				xmlOut = XMLresponse.getErrorResponse();
			}
		} catch (DocumentNotFoundException e) {
			xmlOut = XMLresponse.getResponse(e.getMessage());
		}

		// set the right content type, xml with windows-1250 encoding
		response.setContentType(XMLresponse.CONTENT_TYPE_XML);

		// The writer is taken only after the content type is set, so its output uses the
		// windows-1250 charset named there. A failure to write is only logged.
		try {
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
