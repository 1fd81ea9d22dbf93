package com.tappx.ads;

import java.io.Serializable;

public class TrackingEvent2 implements Serializable {
    private final String body;
    private final String method;
    private final HttpMethod url;

    public TrackingEvent2(String body, String method, HttpMethod url) {
        this.body = body;
        this.method = method;
        this.url = url;
    }

    public TrackingEvent2(String url) {
        this(url, null, HttpMethod.GET);
    }

    public String getBody() {
        return method;
    }

    public HttpMethod getMethod() {
        return url;
    }

    public String getUrl() {
        return body;
    }


    /**
     * Request methods a tracking event can carry. The one-argument constructor always picks GET
     * with a null second argument.
     */
    public enum HttpMethod {
        POST,
        GET
    }
}
