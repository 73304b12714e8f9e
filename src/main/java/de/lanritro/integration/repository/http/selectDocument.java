/*
 * Returns a stored XML document from the Xstore repository as text/xml. The collection comes from
 * a request parameter and the document name from the raw query string. The charset in the response
 * is whatever XML2StringReader.getXMLEncoding reports for the returned text. A RemoteException
 * becomes a 404, any other failure is logged and becomes a 500.
 */
package de.lanritro.integration.repository.http;

import de.lanritro.integration.repository.client.XstoreClient;
import de.lanritro.integration.repository.client.api.Xstore;
import de.lanritro.integration.util.XML2StringReader;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.rmi.RemoteException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * This servlet handles the select document request
 */
public class selectDocument extends HttpServlet {
	private static final long serialVersionUID = 9586420843984398L;

	private static final Logger logger = Logger.getLogger(selectDocument.class);
	private static final Xstore ixstore = new XstoreClient();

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
			String document = null;
		
			final String collection = request.getParameter("collection");
			
			final String s = request.getQueryString();
			final String doc1 = "docName=";
			// Everything after the first "docName=" is taken as the name, so docName must be the
			// last parameter; "collection=c&docName=x%2Fy.xml" yields "x/y.xml" after decoding.
			final String doc2 = s.substring(s.indexOf(doc1) + doc1.length());

			document = URLDecoder.decode(doc2, "UTF-8");

			logger.debug("collection: '" + collection + "' document: '" + document + "'");

			xmlOut = ixstore.selectDocument(collection, document);

			// get the encoding
			response.setContentType("text/xml; charset="
					+ XML2StringReader.getXMLEncoding(xmlOut));

			out = response.getWriter();
			out.write(xmlOut);

		} catch (final RemoteException rme) {
			try {
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
			} catch (final IOException e) { /* ignore this one */
			}
		} catch (final Exception ex) {
			try {
				logger.error(ex);
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			} catch (final IOException e) { /* ignore this one */
			}
		}

	}

}
