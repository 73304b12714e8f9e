/*
 * Streams a stored binary item from the Xstore repository to the HTTP client, under a requested or
 * default MIME type. A RemoteException from the store becomes a 404, any other failure is logged
 * and becomes a 500, and the fetched input stream is closed in every case.
 */
package de.lanritro.integration.repository.http;

import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.repository.client.XstoreClient;
import de.lanritro.integration.repository.client.api.Xstore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.rmi.RemoteException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class selectBinary extends HttpServlet {
	private static final long serialVersionUID = 2414565460789993092L;
	private static final Logger logger = Logger.getLogger(selectBinary.class);
	private static final Xstore ixstore = new XstoreClient();

	/**
	 * Constructor of the object.
	 */
	public selectBinary() {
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

	@Override
	public void service(final HttpServletRequest request, final HttpServletResponse response) {
		InputStream data = null;
		
		try {
			String mimetype = null;
		
			final String collection = request.getParameter("collection");
			String document = null;

			// Everything after the first "dataName=" in the raw query string is taken as the name,
			// so dataName must be the last parameter; "collection=img&dataName=a%20b.png" gives
			// "a%20b.png", which decodes to "a b.png".
			final String s = request.getQueryString();
			final String doc1 = "dataName=";
			final String doc2 = s.substring(s.indexOf(doc1) + doc1.length());

			document = URLDecoder.decode(doc2, "UTF-8");

			data = ixstore.selectBinary(collection, document);			
			
			mimetype = request.getParameter("mimetype");
			// Without a mimetype parameter the bytes are sent as a generic binary download.
			if (mimetype == null) {
				mimetype = "application/octet-stream";
			}
			response.setContentType(mimetype);
			// These headers stop the browser from guessing another content type and load the
			// response in a sandbox without scripts.
			response.setHeader("X-Content-Type-Options", "nosniff");
			response.setHeader("Content-Security-Policy", "sandbox");
						
			final byte[] buff = new byte[4096];
			int len;
			final OutputStream out = response.getOutputStream();
			// read may fill less than the whole buffer, so only len bytes are written each time;
			// -1 marks the end of the stream.
			while ((len = data.read(buff)) != -1) {
				out.write(buff,0,len);
			}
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
		finally {
			try {
				if (data != null)
					data.close();
			} catch (final IOException e1) {
				LogHelper.generalError(e1);
			}
		}
	}
}
