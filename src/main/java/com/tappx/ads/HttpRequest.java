/*
 * Immutable holder of a raw HTTP answer: status, headers and body.
 */
package com.tappx.ads;

import java.util.Map;

/**
 * A raw HTTP answer: status code, headers and body.
 */
public class HttpRequest {
    private final int statusCode;
    private final Map<String, String> headers;
    private final byte[] data;

    /**
     * The headers and body are kept as the given references, so later changes by the caller show
     * through.
     */
    public HttpRequest(int statusCode, Map<String, String> headers, byte[] data) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.data = data;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public byte[] getData() {
        return data;
    }
}
