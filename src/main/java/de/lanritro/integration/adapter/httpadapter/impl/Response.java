package de.lanritro.integration.adapter.httpadapter.impl;

import de.lanritro.integration.adapter.httpadapter.headers.parameterparser.Header;
import de.lanritro.integration.adapter.httpadapter.util.ArrayCopyUtil;

/**
 * Http response representation.
 *
 */
public class Response {

    private Header[] _headers;

    private int _httpResultCode;

    /**
     * Response stream content.
     */
    private byte[] _content;

    /**
     * Constructor
     *
     * @param httpResultCode http status code.
     * @param headers response headers.
     * @param content response content.
     */
    protected Response(final int httpResultCode,
            final Header[] headers,
            final byte[] content) {
        super();
        // The constructor is protected, so responses are only created within this package.
        this._headers = ArrayCopyUtil.prepareHeadersCopy(headers);
        this._content = ArrayCopyUtil.prepareContentCopy(content);
        this._httpResultCode = httpResultCode;
    }

    /**
     * Returns content of the responses.
     *
     * @return Response stream content.
     */
    public byte[] getContent() {
        // Every call to a getter passes the stored array through ArrayCopyUtil again.
        return (ArrayCopyUtil.prepareContentCopy(_content));
    }

    /**
     * Returns headers of the response.
     *
     * @return headers.
     */
    public Header[] getHeaders() {
        return (ArrayCopyUtil.prepareHeadersCopy(_headers));
    }

    public int getHttpResultCode() {
        return _httpResultCode;
    }

}
