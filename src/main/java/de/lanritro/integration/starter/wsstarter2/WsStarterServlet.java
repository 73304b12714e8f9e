/*
 * Exposes SOAP web services whose definitions come from the documents listed under "0/WebServices"
 * in the Xstore; init builds one WsService per document and keys it by its URL part, and requests
 * are matched against the request path info. A GET with a wsdl parameter returns the service's
 * WSDL. A POST checks that the service is in service, resolves the operation from the SOAPAction
 * header, and takes the payload element out of the request envelope. It passes that element to
 * executeWorkflow with the operation's x4User and x4Process, then wraps the result's root element
 * in the operation's response document. The services map is written only in init; destroy
 * unregisters each service's MBean.
 */
package de.lanritro.integration.starter.wsstarter2;

import de.lanritro.integration.repository.CollectionNotFoundException;
import de.lanritro.integration.repository.client.XstoreClient;
import de.lanritro.integration.repository.client.api.Xstore;
import de.lanritro.integration.server.api.Result;
import de.lanritro.integration.server.iXserv;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

public class WsStarterServlet extends HttpServlet {

    public static final Logger logger = Logger.getLogger(WsStarterServlet.class);

    /**
     * Stays null until the first POST calls initX4; GET requests never set it.
     */
    private iXserv x4;

    private Xstore xstore = new XstoreClient();

    /**
     * Lookups use getPathInfo(), so a service is reachable only when its getUrlPart() string
     * equals the path info exactly; a second service with the same URL part replaces the first.
     */
    private Map<String, WsService> services = new HashMap<String, WsService>();

    @SuppressWarnings("unchecked")
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp)

    throws ServletException, IOException {
        // getPathInfo() is null when nothing follows the servlet mapping; HashMap.get(null) then
        // returns null and the request falls through to 404.
        String servicePath = req.getPathInfo();
        WsService service = services.get(servicePath);
        // Only the presence of the parameter is checked, so "?wsdl" with no value is enough.
        if (req.getParameterMap().containsKey("wsdl")) {
            if (service != null) {
                // write wsdl file
                resp.setContentType("application/wsdl+xml");
                service.writeWSDL(resp.getOutputStream());
            } else {
                resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
            }
        } else {
            // Any GET without the wsdl parameter gets 404, even for a known service.
            resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException,
            IOException {
        initX4();
        WsService service = services.get(req.getPathInfo());
        if (service == null) {
            resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        // An offline service answers 503 before the SOAPAction header is read or the body is
        // parsed.
        if (!checkInService(resp, req.getPathInfo(), service))
            return;
        String soapAction = req.getHeader("SOAPAction");
        // Strips one pair of surrounding quotes so that a header value like "\"getOrder\"" becomes
        // getOrder and matches the operation keys.
        if (soapAction.startsWith("\"") && soapAction.endsWith("\""))
            soapAction = soapAction.substring(1, soapAction.length() - 1);
        Operation operation = service.operations.get(soapAction);
        // Logging runs before validation, so unknown actions are also logged, with a null
        // operation.
        logCalledOperation(req.getPathInfo(), service, soapAction, operation);
        if (!checkValidOperation(resp, req.getPathInfo(), service, soapAction, operation))
            return;
        try {

            Document doc = createDocument(req.getInputStream());
            // A null result means the envelope carries no payload, and the workflow then receives
            // a null input document.
            Element data = operation.io.getElement(doc);
            Document x4input = null;
            if (data != null) {
                x4input = DocumentFactory.getInstance().createDocument();
                // dom4j refuses to add a node that still has a parent, so the element is detached
                // from the request document before it becomes the new root.
                x4input.add((Node) data.detach());
            }
            // The counter is raised before the workflow runs, so calls that fail later are counted
            // too.
            service.incrementCounter();
            Result result = x4.executeWorkflow(operation.x4User, operation.x4Process, null,
                    x4input);
            Document x4output = result.getResultAsX4Document().getAsDocument();
            Element rootElement = x4output.getRootElement();
            // Detached for the same reason as the input element, so that createResponse can place
            // it inside the response document.
            rootElement.detach();

            Document ret = operation.io.createResponse(rootElement);
            writeResult(resp, ret);
        } catch (DocumentException e) {
            // Only a DocumentException from parsing or conversion is answered here, with a
            // plain-text 500 that names the action and the service.
            resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            PrintWriter out = resp.getWriter();
            resp.setContentType("text/plain");

            out.println("HTTP 500 - Server Error\n");
            out
                    .println("The pperation " + soapAction + " in the service "
                            + service.getName() + " produced an error.");
            out.println("Please contact the administrator to get the problem resolved.");
        }
    }

    /**
     * Writes an "unavailable" response and returns false if the service is not accepting calls.
     */
    private boolean checkInService(HttpServletResponse resp, String servicePath,
            WsService service) throws IOException {
        if (!service.isInService()) {
            resp.setStatus(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
            resp.setContentType("text/plain");
            PrintWriter writer = resp.getWriter();

            writer.println("HTTP 503 - Service Unavailable\n");
            writer.println("This service is currently offline, please retry later.");
            writer.close();
            return false;
        }
        return true;
    }

    private void initX4() {
        // Caches the server on the first call; later calls reuse it.
        if (x4 == null) {
            x4 = iXserv.getServer();
        }
    }

    /**
     * The response is sent with the SOAP 1.1 media type.
     */
    private void writeResult(HttpServletResponse resp, Document ret) throws IOException {
        resp.setContentType("text/xml; charset=UTF-8");
        // dom4j's default output format encodes as UTF-8, which matches the charset declared in
        // the content type.
        XMLWriter writer = new XMLWriter(resp.getOutputStream());
        writer.write(ret);
    }

    /**
     * Writes an error response listing the available operations and returns false if the
     * requested operation does not exist.
     */
    @SuppressWarnings("unchecked")
    private boolean checkValidOperation(HttpServletResponse resp, String servicePath,
            WsService service, String soapAction, Operation operation) throws IOException {
        if ((service == null) && ((servicePath == null) || servicePath.length() == 0)) {
            resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
            return false;
        }
        // The 501 body lists every key of service.operations, so the client can see which
        // SOAPAction values are accepted.
        if (operation == null) {
            resp.setStatus(HttpServletResponse.SC_NOT_IMPLEMENTED);
            resp.setContentType("text/plain");
            PrintWriter writer = resp.getWriter();
            writer.println("HTTP 501 - Not Implemented\n");
            writer.println("Operation not available in this service: " + soapAction);
            writer.println("The Service " + service.getName()
                    + " has the following operations:");
            for (String opname : service.operations.keySet()) {
                writer.println(" - " + opname);
            }
            writer.close();
            return false;
        }
        return true;
    }

    private void logCalledOperation(String servicePath, WsService service, String soapAction,
            Operation operation) {
        // The guard skips all the string concatenation when INFO logging is off.
        if (logger.isInfoEnabled()) {
            logger.info("Service path: " + servicePath);
            logger.info("Soap Action : " + soapAction);
            if (service != null)
                logger.info("Service name: " + service.getName());
            if (operation != null) {
                logger.info("Operation name: " + operation.name);
                logger.info("Operation process: " + operation.x4User + "@" + operation.x4Process);
            }
        }
    }

    private Document createDocument(InputStream stream) throws DocumentException, IOException {
        SAXReader reader = new SAXReader();
        // SOAP messages never carry a DTD; refusing it prevents external entity resolution
        try {
            reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (SAXException e) {
            logger.warn("Could not disable DOCTYPE declarations", e);
        }

        Document doc = reader.read(stream);
        return doc;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void destroy() {
        // Each service is unregistered on its own; a failure is logged and the loop carries on
        // with the rest.
        for (WsService service : services.values()) {
            try {
                service.unregisterMBean();
            } catch (Exception e) {
                logger.warn("could not unregister service " + service.getName(), e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void init() throws ServletException {
        try {
            List<String> documents = xstore.listDocuments("0/WebServices");
            for (String documentPath : documents) {
                // Each document gets its own try, so a broken definition is logged and skipped
                // while the others still load.
                try {
                    WsService service = new WsService(documentPath);
                    // Register the service as a mbean
                    service.registerMBean();
                    services.put(service.getUrlPart(), service);

                } catch (Exception e) {
                    logger.error("Problems while initializing WS " + documentPath, e);
                }
            }
        } catch (CollectionNotFoundException e) {
            logger.warn("Can not initialize WS services", e);
        }
    }
}
