/*
 * Immutable description of an HTTP tracking call: URL, optional body and method, all fixed at
 * construction.
 */
package com.tappx.ads;

import java.io.Serializable;

public class TrackingEvent2 implements Serializable {
    private final String url;
    private final String body;
    private final HttpMethod method;

    public TrackingEvent2(String url, String body, HttpMethod method) {
        this.url = url;
        this.body = body;
        this.method = method;
    }

    /**
     * URL-only events default to a GET with a null body.
     */
    public TrackingEvent2(String url) {
        this(url, null, HttpMethod.GET);
    }

    public String getBody() {
        return body;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }


    public enum HttpMethod {
        POST,
        GET
    }
}
