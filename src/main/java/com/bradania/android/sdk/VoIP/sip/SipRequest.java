/*
 * Base of outgoing SIP requests: subclasses supply the request line, callers set the URI and
 * headers, and toMessage renders the text.
 */
package com.bradania.android.sdk.VoIP.sip;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A SIP request: the request line given by the subclass, the headers in insertion order, and an
 * empty body.
 */
public abstract class SipRequest {
    private String requestUri = "";
    /**
     * Insertion order is the wire order; setting a name again replaces its value but keeps its
     * first position.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();

    public abstract String firstLine();

    public String getRequestUri() {
        return requestUri;
    }

    public void setRequestUri(String requestUri) {
        this.requestUri = requestUri;
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    /**
     * The request as sent on the wire, with CRLF line ends and the Content-Length header last.
     */
    public String toMessage() {
        StringBuilder sb = new StringBuilder(firstLine()).append("\r\n");
        for (Map.Entry<String, String> header : headers.entrySet()) {
            sb.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        // Always appended after the caller's headers, followed by the empty line that ends the
        // header block.
        sb.append("Content-Length: 0\r\n\r\n");
        return sb.toString();
    }

    @Override
    public String toString() {
        return "SipRequest [requestUri=" + requestUri + ", headers=" + headers + "]";
    }
}
