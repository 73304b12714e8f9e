/*
 * Runs one HTTP GET, POST or multipart POST described by a ConfigurationBean and returns the
 * answer as an X4Document. Each request method first turns the bean into HttpConnectionParameters.
 * It then gets a fresh HttpInteraction from HttpInteractionFactory and converts the Response. When
 * the bean asks for XML, the result holds the status, headers and a base64 body; otherwise it
 * holds the raw body, typed by the response's Content-Type. Failures are caught, logged, flagged
 * on the Status given to init and returned as a UTF-8 document with the exception text, so init
 * must run before any request method.
 */
package de.lanritro.integration.adapter.httpadapter;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.ProcessContext;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.adapter.httpadapter.headers.StatusMap;
import de.lanritro.integration.adapter.httpadapter.headers.parameterparser.Header;
import de.lanritro.integration.adapter.httpadapter.impl.HttpConnectionParameters;
import de.lanritro.integration.adapter.httpadapter.impl.HttpInteraction;
import de.lanritro.integration.adapter.httpadapter.impl.HttpInteractionFactory;
import de.lanritro.integration.adapter.httpadapter.impl.Part;
import de.lanritro.integration.adapter.httpadapter.impl.Response;
import de.lanritro.integration.adapter.httpadapter.multipart.parameterparser.PartDescriptor;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Http adapter allows send http request wrapped in X4Document
 * (POST, GET, MULTIPOST methods)
 *
 */
public class HttpAdapter implements Adapter {

    /**
     * Charset assumed for a response body whose Content-Type header has no charset parameter.
     */
    public static final String DEFAULT_ENCODING = "ISO-8859-1";
    public static final Logger logger = Logger.getLogger(HttpAdapter.class);

    private Status status;
    /**
     * Replaced by the constructor that takes a bean; getConfigurationBean hands out this same
     * instance for configuring.
     */
    private ConfigurationBean bean = new ConfigurationBean();

    public HttpAdapter() {
    }

    /**
     * An adapter working with the given, already configured bean.
     */
    public HttpAdapter(ConfigurationBean bean) {
        this.bean = bean;
    }

    /**
     * {@inheritDoc}
     */
    public void init(final Status status, long actionId) throws AdapterException {
        // Kept so the error paths of the request methods can call setError on it.
        this.status = status;
    }

    /**
     * Converts response into X4 document
     */
    private static X4Document toX4Document(final Response response) {
        String encoding = DEFAULT_ENCODING; //by default iso-8859-1
        String mimeType = "text/plain";      //by default plain text
        // looking for http content-type header
        final Header[] headers = response.getHeaders();
        // Header names match case-insensitively, and the loop stops early only once a Content-Type
        // with a charset is found. A later Content-Type header can therefore still override the
        // MIME type taken from an earlier one without a charset.
        for (int i = 0; i < headers.length; i++) {
            if (headers[i].getName().equalsIgnoreCase("Content-Type")) {
                final String contentType = headers[i].getValue();
                logger.debug("Content-Type: " + contentType);
                // The MIME type is everything before the first ';', or the whole value when there
                // is none.
                int endpos = contentType.indexOf(';');
                if (endpos < 0) {
                    endpos = contentType.length();
                }
                mimeType = contentType.substring(0, endpos);
                //read encoding from content-type header
                if (contentType.indexOf("charset") > 0) {
                    int charsetpos = contentType.indexOf("charset");
                    endpos = contentType.indexOf(';', charsetpos);
                    if (endpos <= charsetpos) {
                        endpos = contentType.length();
                    }
                    // Skips the 8 characters of "charset=". For "text/html; charset=UTF-8"
                    // charsetpos is 11 and no ';' follows, so endpos becomes the length and the
                    // encoding read is "UTF-8", while the MIME type is "text/html".
                    encoding = contentType.substring(charsetpos + 8, endpos).trim();
                    break;
                }
            }
        }
        logger.debug("Encoding: " + encoding);
        logger.debug("mime type: " + mimeType);
        return X4DocumentFactory.createX4Document(response.getContent(), encoding, mimeType);
    }

    /**
     * Builds one multipart Part per descriptor, whose body is the X4Document stored in
     * ProcessContext under the descriptor's context id. The descriptor's charset and MIME type,
     * when set, take precedence over the document's own. A null array yields no parts.
     */
    private static Part[] toRequestBody(PartDescriptor[] descriptors) {
        if( descriptors == null ) {
            return new Part[0];
        }
        final Part[] bodies = new Part[descriptors.length];
        for (int i = 0; i < descriptors.length; i++) {
            final X4Document doc = (X4Document) ProcessContext.get(descriptors[i].getCtxId());
            logger.debug(descriptors[i]);
            logger.debug("Doc: " + doc);
            bodies[i] = new Part(descriptors[i].getFileName(), doc.getAsByteArray());
            if (descriptors[i].getCharset() == null) {
                bodies[i].setEncoding(doc.getEncoding());
            } else { // preset
                bodies[i].setEncoding(descriptors[i].getCharset());
            }
            if (descriptors[i].getMimeType() == null) {
                bodies[i].setMimeType(doc.getMimeType());
            } else { // preset
                bodies[i].setMimeType(descriptors[i].getMimeType());
            }
            // HttpInteraction.multipost uses this id as the FilePart name.
            bodies[i].setPartId(descriptors[i].getFilePartId());
        }
        return bodies;
    }

    /**
     * Executes POST
     */
    public X4Document doPost(final X4Document inputDoc) {
        try {
            HttpConnectionParameters params = bean.toHttpConnectionParameters();
            String encoding = inputDoc.getEncoding();
            String mimeType = inputDoc.getMimeType();
            // A blank MIME type becomes null, so HttpInteraction.post sends no Content-Type header
            // at all. With a MIME type but a null encoding, it sends the MIME type followed by
            // ';'.
            if( mimeType == null || mimeType.trim().length() <= 0 ) {
                mimeType = null;
            }
            HttpInteraction interaction;
            interaction = HttpInteractionFactory.connect(params, bean);
            if (bean.isToXML()) {
                final Response response = interaction.post(inputDoc.getAsByteArray(), encoding, mimeType);
                return toXML(response);
            } else {
                return toX4Document(interaction.post(inputDoc.getAsByteArray(), encoding, mimeType));
            }
        } catch (Exception e) {
            LogHelper.generalError(e);
            status.setError();

            // The error document carries e.toString() in UTF-8 with no MIME type and is returned
            // in place of a response, so only the Status tells the two apart.
            return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
        }
    }

    /**
     * Executes GET, GET request stored in source document is ignored.
     */
    public X4Document doGet(final X4Document doc) {
        // The incoming document is not used; the URL and request headers all come from the bean.
        HttpInteraction interaction;
        try {
            interaction = HttpInteractionFactory.
                connect(bean.toHttpConnectionParameters(), bean);
            if (bean.isToXML()) {
                final Response response = interaction.get();
                return toXML(response);
            } else {
                return toX4Document(interaction.get());
            }
        } catch (Exception e) {
            LogHelper.generalError(e);
            status.setError();

            return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
        }
    }

    /**
     * Executes Multipart POST
     */
    public X4Document doMultipartPost(final X4Document doc) {
        try {
            HttpConnectionParameters conn = bean.toHttpConnectionParameters();
            HttpInteraction interaction = HttpInteractionFactory.connect(conn, bean);
            if( bean.isToXML() ) {
                // The bodies come from the bean's part descriptors, not from the incoming
                // document; a null descriptor array sends a multipart request with no parts.
                final Response response = interaction.multipost(toRequestBody(bean.getParts()));
                return toXML(response);
            } else {
                return toX4Document(interaction.multipost(toRequestBody(bean.getParts())));
            }
        } catch (Exception e) {
            LogHelper.generalError(e);
            status.setError();

            return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
        }
    }

    /**
     * Returns configuration bean
     */
    public Object getConfigurationBean() {
        // Returns the live bean, so changes made through it apply to later requests of this
        // adapter.
        return bean;
    }

    /**
     * Does nothing
     */
    public void cleanup() throws AdapterException {
        //no cleanup
    }

    /**
     * Renders the response as a document element with three children. An HTTPstatus element holds
     * the numeric code and reason phrase, a headers element holds one name/value header element
     * per response header in order, and a content element holds the body in base64.
     */
    private X4Document toXML(final Response response) throws Exception {
        final Document doc = DocumentHelper.parseText("<document/>");
        final String statuscode = Integer.toString(response.getHttpResultCode());
        final Element httpstatus =
            doc.getRootElement().addElement("HTTPstatus");
            httpstatus.addElement("code").setText(statuscode);
            // The reason comes from StatusMap keyed by the code's decimal string; codes not in
            // that map give null.
            httpstatus.addElement("reason").setText((String)StatusMap.stmap.get(statuscode));

        final Element headersElement =
            doc.getRootElement().addElement("headers");
        final Header[] headers = response.getHeaders();
        for (int i = 0; i < headers.length; i++) {
            final Element headerElement = headersElement.addElement("header");
            final Element nameElement = headerElement.addElement("name");
            nameElement.setText(headers[i].getName());
            final Element valueElement = headerElement.addElement("value");
            valueElement.setText(headers[i].getValue());
        }
        final Element bodyElement = doc.getRootElement().addElement("content");
        bodyElement.addAttribute("encoding", "base64");
        final byte[] encodedContent = Base64.encodeBase64(response.getContent());
        // Base64 output is plain ASCII, so building the string with the platform charset keeps it
        // unchanged.
        bodyElement.setText(new String(encodedContent));
        return X4DocumentFactory.createX4Document(doc);
    }

}
