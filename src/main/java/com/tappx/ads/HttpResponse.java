/*
 * Carries an HTTP status code, a header list and, optionally, a body stream with its length.
 */
package com.tappx.ads;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;

public final class HttpResponse { 
    private final List headers;
    
    private final InputStream stream;

    private final int contentLength;

    private final int code;

    public HttpResponse(int code, List headers) {
        // Header-only form: content length -1 and no body stream.
        this(code, headers, -1, null);
    }

    public HttpResponse(int code, List headers, int contentLength, InputStream stream) {
        this.code = code;
        this.headers = headers;
        this.contentLength = contentLength;
        this.stream = stream;
    }

    public final InputStream getStream() {
        return stream;
    }

    public final int getContentLength() {
        return contentLength;
    }

    public final List getHeaders() {
        // Returns a read-only view over the stored list rather than a copy, so changes made
        // through the original list still show through.
        return Collections.unmodifiableList(headers);
    }

    public final int getCode() {
        return code;
    }
}
