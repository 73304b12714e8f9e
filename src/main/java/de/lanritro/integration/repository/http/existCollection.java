/*
 * The collection parameter goes straight to a new XstoreClient. Its boolean answer selects one of
 * the two XMLresponse words wrapped in an execution element, for example
 * "<execution>existing</execution>". No exception from the lookup is caught here.
 */
package de.lanritro.integration.repository.http;

import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.repository.client.XstoreClient;
import de.lanritro.integration.repository.client.api.Xstore;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet returns an xml response to the client that shows whether the
 * requested collection exists.
 * 
 */

public class existCollection extends HttpServlet {

	private static final long serialVersionUID = 4665863803384258958L;

	public void service(HttpServletRequest request, HttpServletResponse response) {
		PrintWriter out = null;
		Xstore ixstore;
		String xmlOut = null;

		ixstore = new XstoreClient();

		String collection = request.getParameter("collection");

		if (ixstore.existCollection(collection)) {

			xmlOut = XMLresponse.getResponse(XMLresponse.EXISTING);
		} else {
			// Produces "<execution>doesn't exist</execution>". The apostrophe is left as is, which
			// is valid in element text.
			xmlOut = XMLresponse.getResponse(XMLresponse.NOEXISTING);
		}

		// set the right content type, here xml with windows-1250 encoding
		response.setContentType(XMLresponse.CONTENT_TYPE_XML);

		// The writer is taken after the content type so that the windows-1250 charset applies.
		// Write errors are only logged.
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
