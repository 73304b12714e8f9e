package de.lanritro.integration.adapter.http;

import de.lanritro.integration.adapter.util.common.X4DocumentHolder;
import de.lanritro.integration.util.X4XMLReaderFactory;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentException;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.multipart.ByteArrayPartSource;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * HTTP client class, wrapper for HttpClient
 *
 */
public class HTTPClient {
    
    /**
     * The client is created anew by each connect call, and every request method uses it, so
     * connect must run before any request.
     */
    private HttpClient client;

    /**
     * Fallback charset when the response has no Content-Type header or no charset in it.
     * ISO-8859-1 is the HTTP/1.1 default for text types.
     */
    public static final String DEFAULT_ENCODING = "ISO-8859-1";

    private String urlstr;
    /**
     * Connect to the URL
     * @param urlstr The URL
     * @throws java.lang.Exception connection error
     */

    public void connect(String urlstr, int timeout) throws Exception {

        try {
            // No network traffic happens here. connect only builds the client with the socket
            // timeout (milliseconds) and the proxy, and stores the URL.
            HttpClientParams params = new HttpClientParams();
            params.setSoTimeout(timeout);
            client = new HttpClient(params);
            // The proxy is read only at this point, so setProxy must be called before connect to
            // take effect. A null or blank proxy host means a direct connection, and pxPort is
            // then ignored.
            if (pxHost != null && pxHost.trim().length() > 0) {
                client.getHostConfiguration().setProxy(pxHost, pxPort);

            }

            this.urlstr = urlstr;
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Connect to the URL
     * @param host Host
     * @param port Port
     * @param document File path and name
     * @param timeout timeout
     * @throws java.lang.Exception connnection problem
     */

    public void connect(String host, int port, String document, int timeout) throws Exception {
        if (!host.startsWith("http://") && !host.startsWith("https://")) {
            host = "http://" + host;
        }
        String urlstr = host + ":" + String.valueOf(port);
        // A null document leaves the URL at scheme, host and port only.
        if (document != null) {
            if (!document.startsWith("/")) {
                document = "/" + document;
            }
            urlstr += document;
        }
        this.connect(urlstr, timeout);
    }
    private String login, password;
    private String pxHost;
    private int pxPort;
    private String proxylogin, proxypwd;

    /**
     * Runs before each request, so the latest values from setAuthorizationData and setProxy apply.
     * A null login or proxy login leaves those credentials as they already are in the client
     * state.
     */
    private void authorize() {
        if (login != null) {
            client.getState().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(login, password));
        }
        if (proxylogin != null) {
            client.getState().setProxyCredentials(AuthScope.ANY, new UsernamePasswordCredentials(proxylogin, proxypwd));
        }

    }

    /**
     * Disconnect
     */
    public void disconnect() {
    }

    /**
     * Set user authorization data
     * @param userid  Userid
     * @param password Password
     */
    public void setAuthorizationData(String userid, String password) {
        this.login = userid;
        this.password = password;
    }

    /**
     * Set proxy authorization data
     * @param proxy Proxy address
     * @param port Proxy port
     * @param userid Userid
     * @param password Password
     */
    public void setProxy(String proxy, int port, String userid, String password) {
        this.proxylogin = userid;
        this.proxypwd = password;
        this.pxHost = proxy;
        this.pxPort = port;
    }

    /**
     * Get document
     * @param holder X4DocumentHolder instance for downloaded document
     * @param headers request headers
     * @param flushtoXML flushing content to XML
     * @return HTTP code
     * @throws org.xml.sax.SAXException xml error occurs
     * @throws java.io.IOException IO error occurs
     * @throws org.dom4j.DocumentException xml error occurs
     */
    public int get(X4DocumentHolder holder, Map headers, boolean flushtoXML) throws SAXException, IOException, DocumentException {
        // The whole response body is buffered in memory before the holder is filled. With
        // flushtoXML, the body is wrapped together with the response headers into the XML built by
        // flush.
        GetMethod get = new GetMethod(this.urlstr);
        this.setHeaders(headers, get);
        get.setFollowRedirects(true);
        authorize();

        client.executeMethod(get);

        Header[] header = get.getResponseHeaders();
        InputStream is = get.getResponseBodyAsStream();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        if (!flushtoXML) {
            if (is != null) {
                byte b[] = new byte[4096];
                int l = 0;
                while ((l = is.read(b)) != -1) {
                    baos.write(b, 0, l);
                }
            }

        } else {
            flush(header, is, baos);
        }
        if (is != null) {
            is.close();
        }

        // set encoding
        String encoding = HTTPClient.DEFAULT_ENCODING;
        String mimeType = "text/plain";

        Header contentTypeHeader = get.getResponseHeader("Content-Type");
        if (contentTypeHeader != null) {
            String contentType = contentTypeHeader.getValue();

            // The MIME type is everything before the first ';', and the charset is the text after
            // "charset=". Example: "text/xml; charset=UTF-8" gives mimeType "text/xml" and
            // encoding "UTF-8", while "text/html" alone keeps the ISO-8859-1 default.
            int endpos = contentType.indexOf(';');
            if (endpos < 0) {
                endpos = contentType.length();
            }
            mimeType = contentType.substring(0, endpos);

            // A "charset" at index 0 is not taken as a parameter, because no MIME type precedes
            // it.
            if (contentType.indexOf("charset") > 0) {
                int charsetpos = contentType.indexOf("charset"); // get encoding
                endpos = contentType.indexOf(';', charsetpos);
                // indexOf returns -1 when no ';' follows the charset, so the value then runs to
                // the end of the header.
                if (endpos <= charsetpos) {
                    endpos = contentType.length();
                }
                // The offset 8 skips the eight characters of "charset=".
                encoding = contentType.substring(charsetpos + 8, endpos).trim();
            }
        }


        // Released only after the body has been fully read, because the response stream is read
        // from the connection.
        get.releaseConnection();

        holder.setDocument(X4DocumentFactory.createX4Document(baos.toByteArray(), encoding, mimeType));

        return get.getStatusCode();
    }

    private void flush(Header[] headers, InputStream is, OutputStream os) throws SAXException, IOException, DocumentException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (is != null) {
            int l = 0;
            byte buff[] = new byte[4096];
            while ((l = is.read(buff)) != -1) {
                baos.write(buff, 0, l);
            }
        }
        //'content' parse XML
        SAXReader sx = X4XMLReaderFactory.createSAXReader();
        // the response comes from a remote server, so external entities are not resolved
        sx.setFeature("http://xml.org/sax/features/external-general-entities", false);
        sx.setFeature("http://xml.org/sax/features/external-parameter-entities", false);


        Document content = null;
        try {
            // Any parse failure is swallowed on purpose: content stays null, which selects the
            // base64 branch below.
            content = sx.read(new InputSource(new ByteArrayInputStream(baos.toByteArray())));
        } catch (Exception ex) {
        }



        //' document
        Document doc = DocumentHelper.parseText("<document/>");

        //' headers
        Element headersElement = doc.getRootElement().addElement("headers");
        // One header element per response header, in response order, including repeated names.
        for (int i = 0; i < headers.length; i++) {
            Element headerElement = headersElement.addElement("header");
            {
                Element nameElement = headerElement.addElement("name");
                nameElement.setText(headers[i].getName());
            }
            {
                Element valueElement = headerElement.addElement("value");
                valueElement.setText(headers[i].getValue());

            }
        }

        Element bodyElement = doc.getRootElement().addElement("content");
        if (content != null) {
            bodyElement.add(content.getRootElement());
        } else {
            // add as binary base64 encoded
            bodyElement.addAttribute("encoding", "base64");
            try {
                bodyElement.setText(new String(new Base64().encode(baos.toByteArray())));
            } catch (Exception ex) {
                throw new SAXException(ex);
            }

        }
        os.write(doc.asXML().getBytes());

    }

    /**
     * headers must be non-null, with String keys and values; an empty map adds nothing.
     * setRequestHeader replaces any header of the same name already set on the method.
     */
    private void setHeaders(Map headers, HttpMethod method) {
        Iterator it = headers.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            String value = (String) headers.get(key);
            method.setRequestHeader(key, value);
        }
    }

    /**
     * Post request
     * @param holder X4DocumentHolder instance for downloaded document
     * @param headers Headers
     * @param flushtoXML flushing content to XML
     * @return HTTP code
     * @throws org.apache.commons.httpclient.HttpException Http error occurs
     * @throws java.io.IOException IO errors
     * @throws de.lanritro.integration.util.x4documents.X4DocumentException Document errors
     * @throws java.lang.Exception XML errors
     */
    public int post(X4DocumentHolder holder, Map headers, boolean flushtoXML) throws HttpException, IOException, X4DocumentException, Exception {
        PostMethod post = new PostMethod(this.urlstr);
        // Enables the Expect: 100-continue handshake for this POST.
        post.getParams().setBooleanParameter(HttpMethodParams.USE_EXPECT_CONTINUE, true);
        this.setHeaders(headers, post);
        authorize();
        client.executeMethod(post);

        // set encoding
        String encoding = HTTPClient.DEFAULT_ENCODING;
        String mimeType = "text/plain";

        Header contentTypeHeader = post.getResponseHeader("Content-Type");
        if (contentTypeHeader != null) {
            String contentType = contentTypeHeader.getValue();

            int endpos = contentType.indexOf(';');
            if (endpos < 0) {
                endpos = contentType.length();
            }
            mimeType = contentType.substring(0, endpos);

            if (contentType.indexOf("charset") > 0) {
                int charsetpos = contentType.indexOf("charset");  // get encoding
                endpos = contentType.indexOf(';', charsetpos);
                if (endpos <= charsetpos) {
                    endpos = contentType.length();
                }
                encoding = contentType.substring(charsetpos + 8, endpos).trim();
            }
        }

        InputStream is = post.getResponseBodyAsStream();

        if (flushtoXML) {
            Header[] header = post.getResponseHeaders();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            flush(header, is, baos);
            holder.setDocument(X4DocumentFactory.createX4Document(baos.toByteArray(), encoding, mimeType));
            return post.getStatusCode();
        }

        // The factory reads the stream here, so the stream is closed and the connection released
        // only afterwards.
        holder.setDocument(X4DocumentFactory.createX4Document(is, encoding, mimeType));

        is.close();
        post.releaseConnection();

        return post.getStatusCode();
    }

    /**
     * Sending data to http server (POST)
     * @param doc Data
     * @param headers Headers
     * @param flushtoXML flushing content to XML
     * @return HTTP code
     * @throws org.xml.sax.SAXException XML errors
     * @throws java.io.IOException IO error
     * @throws org.dom4j.DocumentException XML errors
     */
    public int postSend(X4Document doc, Map headers, boolean flushtoXML) throws SAXException, IOException, DocumentException {
        // Only the status code is returned; the response body is not read into any holder.
        PostMethod post = new PostMethod(this.urlstr);
        this.setHeaders(headers, post);

        // Passing the byte length gives the request a known Content-Length.
        InputStreamRequestEntity entity = new InputStreamRequestEntity(new ByteArrayInputStream(doc.getAsByteArray()), doc.getAsByteArray().length);
        post.setRequestEntity(entity);
        authorize();
        client.executeMethod(post);

        post.releaseConnection();

        return post.getStatusCode();
    }

    /**
     * Multipart POST
     * @param doc content XML
     * @param holder X4DocumentHolder instance for downloaded document
     * @param fileNameforPart Filename for part
     * @param headers Headers
     * @param partId Id of multipart file
     * @param flushtoXML flushing content to XML
     * @param mimeType mime-type for part
     * @param encoding encoding
     * @throws org.xml.sax.SAXException XML errors
     * @return HTTP code
     * @throws java.io.IOException IO error
     * @throws org.dom4j.DocumentException XML errors
     */
    public int multiPostSend(X4Document doc, X4DocumentHolder holder, String fileNameforPart, Map headers, String partId, boolean flushtoXML, String mimeType, String encoding) throws SAXException, IOException, DocumentException {

        PostMethod post = new PostMethod(this.urlstr);

        this.setHeaders(headers, post);

        authorize();



        // The request carries exactly one file part. partId names the part, fileNameforPart is its
        // file name, and mimeType and encoding set its content type and charset.
        ByteArrayPartSource partSource = new ByteArrayPartSource(fileNameforPart, doc.getAsByteArray());

        FilePart part = new FilePart(partId, partSource, mimeType, encoding);

        MultipartRequestEntity entity = new MultipartRequestEntity(new Part[]{part}, post.getParams());

        post.setRequestEntity(entity);

        client.executeMethod(post);


        InputStream is = post.getResponseBodyAsStream();


        Header[] header = post.getResponseHeaders();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (flushtoXML) {
            flush(header, is, baos);

        } else {
            byte[] b = new byte[4096];
            int l = 0;
            if (is != null) {
                while ((l = is.read(b)) != -1) {
                    baos.write(b, 0, l);
                }
                is.close();
            }
        }


        // set encoding
        String encodingOut = HTTPClient.DEFAULT_ENCODING;

        // mimeTypeOut and encodingOut describe the response, kept apart from the mimeType and
        // encoding parameters used for the part.
        String mimeTypeOut = "text/plain";

        Header contentTypeHeader = post.getResponseHeader("Content-Type");
        if (contentTypeHeader != null) {
            String contentType = contentTypeHeader.getValue();

            int endpos = contentType.indexOf(';');
            if (endpos < 0) {
                endpos = contentType.length();
            }
            mimeTypeOut = contentType.substring(0, endpos);

            if (contentType.indexOf("charset") > 0) {
                int charsetpos = contentType.indexOf("charset"); //get encoding
                endpos = contentType.indexOf(';', charsetpos);
                if (endpos <= charsetpos) {
                    endpos = contentType.length();
                }
                encodingOut = contentType.substring(charsetpos + 8, endpos).trim();
            }
        }


        holder.setDocument(X4DocumentFactory.createX4Document(baos.toByteArray(), encodingOut, mimeTypeOut));

        post.releaseConnection();

        return post.getStatusCode();


    }

    /**
     * Send delete request
     * @throws java.io.IOException IO errors
     * @return HTTP code
     */
    public int delete() throws IOException {
        // Create a method instance.
        DeleteMethod delete = new DeleteMethod(this.urlstr);
        // No request headers are set for DELETE; only credentials apply.
        delete.setFollowRedirects(true);

        authorize();


        client.executeMethod(delete);


        // Release the connection.
        delete.releaseConnection();
        return delete.getStatusCode();
    }

    /**
     * Put data to http server (PUT)
     * @param doc Data
     * @param headers Headers
     * @throws java.io.IOException IO errors
     * @return HTTP code
     */
    public int put(X4Document doc, Map headers) throws IOException {
        // Create a method instance.
        PutMethod put = new PutMethod(this.urlstr);

        this.setHeaders(headers, put);


        InputStreamRequestEntity entity = new InputStreamRequestEntity(doc.getAsInputStream());
        put.setRequestEntity(entity);

        authorize();


        client.executeMethod(put);

        // Release the connection.
        put.releaseConnection();
        return put.getStatusCode();
    }
}
