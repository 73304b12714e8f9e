/*
 * Servlet that lists a collection's documents. XstoreClient.listDocuments receives the collection
 * parameter, and each returned name becomes a document child of a list element in the written XML.
 * A CollectionNotFoundException is answered with its escaped message inside an execution element.
 */
package de.lanritro.integration.repository.http;

import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.repository.CollectionNotFoundException;
import de.lanritro.integration.repository.client.XstoreClient;
import de.lanritro.integration.repository.client.api.Xstore;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class listDocuments extends HttpServlet {
	private static final long serialVersionUID = 7396487969793794471L;
	private static final String DOCUMENT = "document";
	/**
	 * This is parsed into the empty root that every document element is added to.
	 */
	private static final String LIST = "<list/>";

	public void service(HttpServletRequest request, HttpServletResponse response) {

		PrintWriter out = null;
		Xstore ixstore;
		String xmlOut = null;
		try {
			ixstore = new XstoreClient();
			String collection = null;
			Object data = null;
			collection = request.getParameter("collection");
			data = ixstore.listDocuments(collection);
			// The result must be an ArrayList of Strings. The content type is set only after this
			// conversion succeeds.
			xmlOut = ArrayList2XML((ArrayList) data);
			// set the right content type, xml with windows-1250 encoding
			response.setContentType(XMLresponse.CONTENT_TYPE_XML);

		} catch (CollectionNotFoundException e) {
			xmlOut = XMLresponse.getResponse(e.getMessage());
		}

		// The writer is obtained after the content type on the success path, and write failures
		// are only logged.
		try {
			out = response.getWriter();
			out.write(xmlOut);
		} catch (IOException e) {
			LogHelper.generalError(e);
		}
	}

	private String ArrayList2XML(ArrayList al) {
		Document doc = null;
		String name = null;
		Element ele = null;
		try {
			doc = DocumentHelper.parseText(LIST);
			Element root = doc.getRootElement();
			for (Iterator itr = al.iterator(); itr.hasNext();) {
				name = (String) itr.next();
				ele = DocumentHelper.createElement(DOCUMENT);
				ele.setText(name);
				root.add(ele);
			}
		} catch (DocumentException e) {

		}
		return doc.asXML();
	}

	public void destroy() {
		super.destroy();
	}

	public void init() throws ServletException {
	}
}
