/*
 * Runs a server-side workflow for each HTTP request and returns its result. The path after the
 * leading slash is split into a user id and a service path. A query of exactly "wsdl" selects the
 * service's wsdl.wrf workflow. Otherwise the body is parsed as SOAP XML, and the first child of
 * its Body element names the method, giving service/method/serviceMethod.wrf. The caller must pass
 * HTTP Basic authentication whose check result equals the user id from the path. The workflow then
 * runs with the session attributes and the parsed body, and its result document is streamed back
 * or sent as a redirect.
 */
package de.lanritro.integration.starter;

import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.server.Keywords;
import de.lanritro.integration.server.api.Result;
import de.lanritro.integration.server.api.i_iXjava;
import de.lanritro.integration.server.iXservClient;
import de.lanritro.integration.util.X4XMLReaderFactory;
import de.lanritro.integration.util.x4documents.X4Document;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;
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
import org.dom4j.Document;
import org.dom4j.io.SAXReader;

public class WSStarter extends HttpServlet {

    private static final long serialVersionUID = 7419026149856245201L;

    private static final String CONTENT_TYPE = "text/plain; charset=UTF-8";

    private static final Logger logger = Logger.getLogger(WSStarter.class);

    /**
     * Shared by all requests and assigned once in the static block below, so a failed lookup makes
     * class initialization fail and the servlet cannot load.
     */
    private static final i_iXjava server;

    static {
        try {
            server = (i_iXjava) iXservClient.lookup(Keywords.IXSERV);
        } catch (final NamingException e) {
            LogHelper.generalError(e);
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void service(
        final HttpServletRequest request,
        final HttpServletResponse response) throws ServletException, IOException {

        response.setContentType(WSStarter.CONTENT_TYPE);
        Document soap = null;

        // For path info "/u1/orders" the leading slash is dropped; start is 2, userID becomes "u1"
        // and service "orders". If no further slash follows, indexOf gives -1 and substring(0, -1)
        // throws.
        String service = request.getPathInfo().substring(1);

        int start = service.indexOf("/");
        String userID = service.substring(0, start);
        service = service.substring(start + 1);

        String process = "";
        if (!"wsdl".equals(request.getQueryString())) {
            try {
                final InputStream is = request.getInputStream();
                final SAXReader sx = X4XMLReaderFactory.createSAXReader();
                // Any read or parse failure is wrapped as a ServletException, so no workflow is
                // started.
                soap = sx.read(is);
                is.close();
            } catch (final Exception e) {
                throw new ServletException(e);
            }
            WSStarter.logger.debug("Body: " + soap.asXML());

            // Matching on local-name() ignores namespace prefixes, so <soap:Body><m:getOrder/>
            // yields "getOrder" and the process "orders/getOrder/serviceMethod.wrf".
            final String method = soap.selectSingleNode("//*[local-name() = 'Body'][1]/*").getName();

            process = service + "/" + method + "/serviceMethod.wrf";
        } else {
            process = service + "/wsdl.wrf";
        }

        final boolean synch = true;

        WSStarter.logger.debug("process: " + process);
        WSStarter.logger.debug("synch: " + synch);

        if ((process == null) || (process.trim().length() < 1)) {
            response.getWriter().println("Missing argument: 'process'");
            return;
        }

        // the user of the path must log in with HTTP Basic authentication
        final String auth = request.getHeader("Authorization");
        // After the six-character "Basic " prefix, the rest is Base64-decoded as UTF-8 and split
        // at the first colon only, so the password may itself contain colons. A missing or
        // non-Basic header gives an empty array.
        final String[] login = auth == null || !auth.startsWith("Basic ") ? new String[0]
            : new String(Base64.getDecoder().decode(auth.substring(6).trim()), "UTF-8").split(":", 2);
        // The password is upper-cased before checking. Without both parts the result is "", which
        // cannot equal a non-empty user id.
        final String checked = login.length < 2 ? "" : WSStarter.server.checkAccess(login[0], login[1].toUpperCase());
        WSStarter.logger.debug("Check result (userID): " + checked);

        // An empty user id is rejected even when the check also returned "". The 401 status with a
        // WWW-Authenticate header makes clients prompt for credentials.
        if (userID.isEmpty() || !userID.equals(checked)) {
            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            response.setHeader("WWW-Authenticate", "Basic realm=\"X4\"");
            response.getWriter().println("Access denied. Login or password is incorrect.");
            return;
        }

        try {
            if (synch == true) {
                WSStarter.logger.info("Synchronously starting process: " + process);
                // For wsdl requests soap is still null, so the workflow receives no input
                // document.
                final Result result = WSStarter.server.executeWorkflow(
                    userID,
                    process.trim(),
                    WSStarter.getSessionContextParams(request.getSession()),
                    soap);
                WSStarter.printResult(result, response);
            } else {
                WSStarter.logger.info("Asynchronously starting process " + process);
                final long pid = WSStarter.server.startWorkflow(
                    userID,
                    process.trim(),
                    WSStarter.getSessionContextParams(request.getSession()),
                    soap);
                response.addHeader("X-X4-Pid", Long.toString(pid));
                response.getWriter().println("Pid: " + pid);
            }
        } catch (final Exception e) {
            response.getWriter().println("Error: " + e.getMessage());
        }
    }

    /**
     * Sets the pid and numeric status headers first. It then either redirects, when the result
     * text starts with an http, https, file or ftp scheme, or writes the document bytes with its
     * MIME type and encoding, using UTF-8 when the encoding is empty. A null result or document
     * leaves the body empty.
     */
    private static final void printResult(
        final Result result,
        final HttpServletResponse response) {
        try {
            if (result != null) {
                // write outputdocument to response
                response.addHeader("X-X4-Pid", Long.toString(result.getPid()));
                response.addIntHeader("X-X4-Status", result.getNumStatus());
                final X4Document x4doc = result.getResultAsX4Document();
                if (x4doc != null) {
                    final String content = x4doc.getAsString();
                    if (content.startsWith("http:") || content.startsWith("https:")
                        || content.startsWith("file:") || content.startsWith("ftp:")) {
                        response.sendRedirect(content);
                    } else {
                        String encoding = !"".equals(x4doc.getEncoding()) ? x4doc.getEncoding() : "UTF-8";
                        response.setContentType(x4doc.getMimeType() + ";charset=" + encoding);
                        WSStarter.streamCopy(x4doc.getAsInputStream(), response.getOutputStream());
                    }
                }
            }
        } catch (final Exception e) {
            // If writing the error message also fails, both exceptions are only logged.
            try {
                response.getWriter().println("Error: " + e.getMessage());
            } catch (final IOException e1) {
                WSStarter.logger.warn("Error while writing out an Errormessage to HTTP:", e1);
                WSStarter.logger.warn("Original errors was:", e);
            }
        }
    }

    /**
     * Copies in 4096-byte chunks until read returns -1. Neither stream is closed here.
     */
    private static void streamCopy(final InputStream source, final OutputStream destination)
        throws IOException {
        final byte[] buffer = new byte[4096];
        int count = source.read(buffer);
        while (count != -1) {
            destination.write(buffer, 0, count);
            count = source.read(buffer);
        }

    }

    /**
     * Copies every session attribute into a new Hashtable keyed by attribute name, and this map is
     * passed to the workflow as its context.
     */
    private static final Map getSessionContextParams(final HttpSession session) {
        final Map params = new Hashtable();
        final Enumeration en = session.getAttributeNames();
        while (en.hasMoreElements()) {
            final String key = (String) en.nextElement();
            params.put(key, session.getAttribute(key));
        }
        return params;
    }

}
