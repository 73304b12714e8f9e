/*
 * Each request builds its own XstoreClient, passes the collection parameter to it, and writes one
 * XMLresponse string as the whole body. Nothing is kept between requests, so init and destroy add
 * no behaviour.
 */
package de.lanritro.integration.repository.http;

import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.repository.CollectionAlreadyExistException;
import de.lanritro.integration.repository.client.XstoreClient;
import de.lanritro.integration.repository.client.api.Xstore;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet accepts the given name to create a new collection. If the
 * collection was created the servlet writes the success response of
 * {@link XMLresponse}, otherwise the error response or the message of the
 * {@link CollectionAlreadyExistException}.
 *
 */
public class createCollection extends HttpServlet {

	private static final long serialVersionUID = 7210732897216691079L;

	public void service(HttpServletRequest request, HttpServletResponse response) {

		PrintWriter out = null;
		Xstore ixstore;
		String xmlOut = null;
		try {
			ixstore = new XstoreClient();
			String collection = null;
			boolean result = false;
			collection = request.getParameter("collection");
			// The parameter is passed as read, and is null if it is absent. A true result gives
			// the success reply and false gives the error reply.
			result = ixstore.createCollection(collection);

			if (result) {
				xmlOut = XMLresponse.getSuccessResponse();
			} else {
				xmlOut = XMLresponse.getErrorResponse();
			}
		} catch (CollectionAlreadyExistException e) {
			// getResponse escapes the message, so a name containing < or & still yields
			// well-formed XML.
			xmlOut = XMLresponse.getResponse(e.getMessage());
		}

		// set the right content type, here xml with windows-1250 encoding
		response.setContentType(XMLresponse.CONTENT_TYPE_XML);
		try {
			// The writer is fetched after setContentType so that the windows-1250 charset applies
			// to the text written. Write errors are only logged, and the client then gets no body.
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
