package de.lanritro.integration.adapter.httpadapter.impl;

import de.lanritro.integration.adapter.httpadapter.headers.parameterparser.Header;
import de.lanritro.integration.util.ThreadLocalBackup;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.ByteArrayPartSource;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.log4j.Logger;

/**
 * Entrance to the http interaction.
 *
 */
public class HttpInteraction {

    private static final Logger logger = Logger.getLogger(HttpInteraction.class);

    /**
     * Target URL. Default value is <code>""</code>.
     */
    private String targetUrl = "";

    /**
     * Supplies the headers added to every request made by this interaction.
     */
    private HttpConnectionParameters conn;

    /**
     * Http client instance.
     */
    private HttpClient httpClient;

    /**
     * Constructor
     *
     * @param client Http client instance.
     * @param targetUrl target URL.
     * @param connection connection parameters.
     */
    protected HttpInteraction(final HttpClient client,
            final String targetUrl,
            HttpConnectionParameters connection) {
        super();
        // All three constructor arguments are required. Any null fails here rather than at request
        // time.
        if (client == null) {
            throw new NullPointerException("client can't be null.");
        }
        if (targetUrl == null) {
            throw new NullPointerException("targetUrl can't be null.");
        }

        if (connection == null) {
            throw new NullPointerException("httpconnectionparameters can't be null.");
        }

        this.targetUrl = targetUrl;
        this.conn = connection;
        this.httpClient = client;
    }

    /**
     * Converts {@link org.apache.commons.httpclient.Header} instances array
     * to the adapter {@link Header} ones.
     *
     * @param headers headers to convert.
     * @return converted headers.
     */
    private static Header[] toAdapterHeaderClasses(
            final org.apache.commons.httpclient.Header[] headers) {
        // check
        if (headers == null) {
            // Null headers become an empty array, so callers can always iterate.
            return (new Header[0]);
        }

        final Header[] _headers = new Header[headers.length];
        for (int i = 0; i < headers.length; i++) {
            _headers[i] = new Header(headers[i].getName(),
                headers[i].getValue());
        }

        return (_headers);
    }

    /**
     * Reads bytes from the IS instance. Closes it at the end.
     *
     * @param is IS instance to read.
     * @return bytes from the reader.
     * @throws IOException if an I/O error is happened.
     */
    private static byte[] readInputStream(final InputStream is)
            throws IOException  {
        // check
        if (is == null) {
            // A missing response body becomes an empty array rather than null.
            return (new byte[0]);
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int l = 0;
        try {
            // Reads in 4096-byte chunks. The stream is closed in the finally block even when a
            // read throws.
            while ((l = is.read(b)) != -1) {
                baos.write(b, 0, l);
            }
        }
        finally {
            is.close();
        }
        return (baos.toByteArray());
    }

    /**
     * Sets up headers for the <code>method</code> if they exist.
     *
     * @param headers Http headers to set.
     * @param method Http method.
     */
    private static void setHeaders(final Header[] headers,
                                   final HttpMethod method) {
        // check
        if (headers == null) {
            return;
        }

        for (int i = 0; i < headers.length; i++){
            // setRequestHeader replaces any existing header of the same name, so the last entry
            // with a given name wins.
            method.setRequestHeader(headers[i].getName(), headers[i].getValue());
        }
    }

    /**
     * Executes Http method template.
     *
     * @param httpClient Http client instance to use.
     * @param method Http method to execute.
     * @param conn This instance contains all necessary parameters for
     *             establishing connection
     * @return {@link Response} instance representation.
     * @throws HttpAdapterException if some of the errors are happened.
     */
    private static Response executionTemplate(final HttpClient httpClient,
            final HttpMethod method, HttpConnectionParameters conn) throws HttpAdapterException {
        // Configured headers are applied after post has added its Content-Type. A configured
        // Content-Type therefore replaces the one built from the document.
        setHeaders(conn.getHeaders(), method);
        // Lets the client answer authentication challenges with the credentials stored in its
        // state by HttpInteractionFactory.
        method.setDoAuthentication(true);
        try {

            // The backup is taken before execution and restored in the finally block, so it is
            // restored even when executeMethod throws.
            ThreadLocalBackup threadLocalBackup = new ThreadLocalBackup();
            try {
                httpClient.executeMethod(method);
            } finally {
                threadLocalBackup.restoreBackup();
            }

            logger.debug("HTTP result code:" + method.getStatusCode());
            // The body must be read fully here, before releaseConnection in the finally block
            // frees the connection it is streamed from.
            return (new Response(method.getStatusCode(),
                    toAdapterHeaderClasses(method.getResponseHeaders()),
                    readInputStream(method.getResponseBodyAsStream())
            ));
        }
        catch (Exception ex) {
            // Every failure, including I/O errors and runtime exceptions, is wrapped in
            // HttpAdapterException with the original as cause.
            throw new HttpAdapterException(ex.getMessage(), ex);
        }
        finally {
            // Runs on success and failure alike, so the connection is always given back.
            method.releaseConnection();
        }
    }

    /**
     * Executes Http GET method.
     *
     * @return response results.
     * @throws HttpAdapterException if some of the errors are happened.
     */
    public Response get() throws HttpAdapterException {
        return (executionTemplate(httpClient, new GetMethod(targetUrl), conn));
    }

    /**
     * Executes Http POST method.
     *
     * @param is stream to use as request body.
     * @param encoding used encoding mostly used
     * @param mimeType the mime type of the request
     * @return response results.
     * @throws HttpAdapterException if some of the errors are happened.
     */
    public Response post(final InputStream is, final String encoding,
            final String mimeType)
            throws HttpAdapterException {
        PostMethod postMethod = new PostMethod(targetUrl);
        postMethod.setRequestEntity(new InputStreamRequestEntity(is));
        // Content-Type is sent only with a mime type. For example, "text/xml" with "UTF-8" gives
        // "text/xml; charset=UTF-8", and without an encoding it gives "text/xml;".
        if( mimeType != null ) {
            if( encoding != null) {
                postMethod.addRequestHeader("Content-Type", mimeType +"; charset="+ encoding);
            } else {
                postMethod.addRequestHeader("Content-Type", mimeType +";");
            }
        }
        return (executionTemplate(httpClient, postMethod, conn));
    }
    
    /**
     * Executes Http POST method.
     *
     * @param requestContent bytes to use as request body.
     * @param encoding used encoding mostly used
     * @param mimeType the mime type of the request
     * @return response results.
     * @throws HttpAdapterException if some of the errors are happened.
     */
    public Response post(final byte[] requestContent, final String encoding,
            final String mimeType)
            throws HttpAdapterException {
        return post(new ByteArrayInputStream(requestContent), encoding, mimeType);
    }    

    /**
     * Executes Http POST method.
     * 
     * @param body {@link Part} containing the content to send.
     * @return response results.
     * @throws HttpAdapterException if some of the errors are happened.
     */
    public Response post(final Part body) throws HttpAdapterException {
        // Only the part's content is sent. Its file name, mime type, encoding and part id are
        // ignored, and no Content-Type header is added.
        return (post(body.getContent(), null, null));
    }
    
    /**
     * Executes POST method, that posts multipart entity.
     * 
     * @param parts {@link Part}s array.
     * @return response.
     * @throws HttpAdapterException if some of the errors are happened.
     */
    public Response multipost(final Part[] parts) throws HttpAdapterException {
        // Each Part becomes a file part whose field name is the part id. The order of the array is
        // kept in the multipart body. An empty array sends a multipart body with no parts.
        FilePart[] fileParts = new FilePart[parts.length];
        for (int i = 0; i < parts.length; i++) {
            ByteArrayPartSource partSource =
                new ByteArrayPartSource(parts[i].getFileName(),
                        parts[i].getContent());
            FilePart part =
                new FilePart(parts[i].getPartId(),
                        partSource,
                        parts[i].getMimeType(),
                        parts[i].getEncoding());
            fileParts[i] = part;
        }
        PostMethod postMethod = new PostMethod(targetUrl);
        MultipartRequestEntity requestEntity = new MultipartRequestEntity(fileParts,
                postMethod.getParams());
        postMethod.setRequestEntity(requestEntity);
        
        return (executionTemplate(httpClient, postMethod, conn));
    }    

}
