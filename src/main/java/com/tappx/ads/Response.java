/*
 * Immutable holder of one server answer: HTTP status code, raw body bytes and a header map. The
 * array and the map are stored as passed, not copied, so later changes by the caller show through.
 */
package com.tappx.ads;

import java.util.Map;

/**
 * What the server answered: status code, headers and body.
 */
public class Response {
    private final int statusCode;
    private final byte[] data;
    private final Map<String, String> headers;

    public Response(int statusCode, byte[] data, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public byte[] getData() {
        return data;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
