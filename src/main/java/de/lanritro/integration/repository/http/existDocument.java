/*
 * Servlet that reports whether a document exists in a collection. It takes the collection and
 * docName parameters and answers "<execution>existing</execution>" or "<execution>doesn't
 * exist</execution>". Unlike the servlets that change data, it catches no exception from the
 * lookup.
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

public class existDocument extends HttpServlet {
	private static final long serialVersionUID = 7327145961099797739L;

	public void service(HttpServletRequest request, HttpServletResponse response) {
		PrintWriter out = null;
		Xstore ixstore;
		String xmlOut = null;
		ixstore = new XstoreClient();
		String docName = null;
		boolean result = false;
		String collection = request.getParameter("collection");
		docName = request.getParameter("docName");
		// Absent parameters reach the client as null.
		result = ixstore.existDocument(collection, docName);

		if (result) {
			xmlOut = XMLresponse.getResponse(XMLresponse.EXISTING);
		} else {
			xmlOut = XMLresponse.getResponse(XMLresponse.NOEXISTING);
		}

		response.setContentType(XMLresponse.CONTENT_TYPE_XML);

		// The writer follows setContentType so that the output is encoded as windows-1250. Write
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
