/*
 * Servlet that passes a request body to a workflow chosen by the URL path, under a fixed user id
 * from configuration instead of a login. The extra path names a folder, "proxy.wrf" is appended to
 * it, and the workflow always runs synchronously, with its result written back as headers and
 * content. Any exception along the way becomes a one-line error message.
 */
package de.lanritro.integration.starter;

import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.server.Keywords;
import de.lanritro.integration.server.api.Result;
import de.lanritro.integration.server.api.i_iXjava;
import de.lanritro.integration.server.iXservClient;
import de.lanritro.integration.util.config.X4ConfigFactory;
import de.lanritro.integration.util.x4documents.X4Document;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.NamingException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class ProxyStarter extends HttpServlet {
	private static final long serialVersionUID = 7419026149856245201L;
	private static final String CONTENT_TYPE = "text/plain; charset=UTF-8";
	private final static Logger logger = Logger.getLogger(ProxyStarter.class);
	private static final i_iXjava server;

	static {
		try {
			server = (i_iXjava) iXservClient.lookup(Keywords.IXSERV);
		} catch (NamingException e) {
			LogHelper.generalError(e);
			throw new RuntimeException(e);
		}
	}

	protected void service(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		response.setContentType(CONTENT_TYPE);

		try{	
			// process name
			String process = request.getPathInfo() == null ? "" : request.getPathInfo().substring(1);
			// Rejects a ".." segment before the name is used. Example: "a/../b" splits into "a",
			// "..", "b" and is rejected, while "a..b" is one segment and is allowed.
			if (hasParentSegment(process)) {
				response.getWriter().println("Invalid process path.");
				return;
			}
			// A blank path selects "root", so a request to the bare mapping runs "root/proxy.wrf".
			if (process == null || process.trim().length() < 1) {
				process = "root";
			}
			// Example: path info "/orders/in" becomes "orders/in/proxy.wrf".
			process = process + "/proxy.wrf";
	
			// user id from configuration
			String userID = X4ConfigFactory.get().getValue("x4.proxy.userId");
			// Only an empty configured id is rejected here. The id is not checked through
			// checkAccess.
			if ("".equals(userID)) {
				response.getWriter().println("UserId not set.");
				return;
			}
		
			InputStream is = request.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			// Reads the whole body into memory in 1024-byte chunks.
			while ((len = is.read(buffer)) >= 0) {
				bos.write(buffer, 0, len);
			}
			is.close();
			bos.close();
			byte[] data = bos.toByteArray();
			logger.debug("Body: " + new String(data));
			logger.debug("Synchronously starting process: " + process);
			// This servlet has no asynchronous option.
			Result result = server.executeWorkflow(userID, process.trim(),
					getSessionContextParams(request.getSession()), data);
			printResult(result, response);

		} catch (Exception e) {
			response.getWriter().println("Error: " + e.getMessage());
		}
	}

	/**
	 * Writes the pid and status headers, then either redirects when the result text starts with
	 * one of the four schemes, or streams the result bytes with the result's MIME type and
	 * encoding.
	 */
	private static final void printResult(Result result,
			HttpServletResponse response) {
		try {
			if (result != null) {
				response.addHeader("X-X4-Pid", Long.toString(result.getPid()));
				response.addIntHeader("X-X4-Status", result.getNumStatus());
				X4Document x4doc = result.getResultAsX4Document();
				if (x4doc != null) {
					String content = x4doc.getAsString();
					if (content.startsWith("http:")
							|| content.startsWith("https:")
							|| content.startsWith("file:")
							|| content.startsWith("ftp:")) {
						response.sendRedirect(content);
					} else {
						String encoding = x4doc.getEncoding();
						if (encoding == "") {
							encoding = "UTF-8";
						}
						response.setContentType(x4doc.getMimeType()
								+ ";charset=" + encoding);
						streamCopy(x4doc.getAsInputStream(), response
								.getOutputStream());
					}
				}
			}
		} catch (Exception e) {
			try {
				response.getWriter().println("Error: " + e.getMessage());
			} catch (IOException e1) {
				logger.warn("Error while writing out an Errormessage to HTTP:",
						e1);
				logger.warn("Original errors was:", e);
			}
		}
	}

	private static boolean hasParentSegment(String path) {
		// Splits on both slash and backslash, and trims each segment, so " .. " also counts as a
		// parent segment.
		String[] segments = path.split("[/\\\\]");
		for (int i = 0; i < segments.length; i++) {
			if ("..".equals(segments[i].trim())) {
				return true;
			}
		}
		return false;
	}

	private static void streamCopy(InputStream source, OutputStream destination)
			throws IOException {
		byte[] buffer = new byte[4096];
		int count = source.read(buffer);
		while (count != -1) {
			destination.write(buffer, 0, count);
			count = source.read(buffer);
		}
	}


	private static final Map getSessionContextParams(HttpSession session) {
		// The workflow gets a separate map of the session attributes, whose values are the same
		// objects.
		Map params = new Hashtable();
		Enumeration en = session.getAttributeNames();
		while (en.hasMoreElements()) {
			String key = (String) en.nextElement();
			params.put(key, session.getAttribute(key));
		}
		return params;
	}
}
