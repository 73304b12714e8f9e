/*
 * Servlet that drops the collection named by the collection parameter. It answers with the
 * XMLresponse success or error reply, or with the escaped message of a CollectionNotFoundException
 * when the store reports no such collection.
 */
package de.lanritro.integration.repository.http;

import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.repository.CollectionNotFoundException;
import de.lanritro.integration.repository.client.XstoreClient;
import de.lanritro.integration.repository.client.api.Xstore;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class dropCollection extends HttpServlet {
	private static final long serialVersionUID = -6272822657648308676L;

	public void service(HttpServletRequest request, HttpServletResponse response) {
		PrintWriter out = null;
		Xstore ixstore;
		String xmlOut = null;
		try {
			ixstore = new XstoreClient();

			String collection = null;
			boolean result = false;
			collection = request.getParameter("collection");
			// A request without the parameter passes null here.
			result = ixstore.dropCollection(collection);

			// Only the boolean decides the reply, so the error reply does not say why the result
			// was false.
			if (result) {
				xmlOut = XMLresponse.getSuccessResponse();
			} else {
				xmlOut = XMLresponse.getErrorResponse();
			}
		} catch (CollectionNotFoundException e) {
			xmlOut = XMLresponse.getResponse(e.getMessage());
		}
		// set the right content type, xml with windows-1250 encoding
		response.setContentType(XMLresponse.CONTENT_TYPE_XML);
		// The writer comes after setContentType so that the windows-1250 charset applies. Write
		// failures are only logged.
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
