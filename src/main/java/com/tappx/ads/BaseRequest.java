/*
 * Holds the Response a request got, fixed at construction and read back through getResponse.
 */
package com.tappx.ads;

/**
 * Keeps the Response a request was answered with.
 */
public class BaseRequest {
    private final Response response;

    public BaseRequest(Response response) {
        this.response = response;
    }

    public Response getResponse() {
        return response;
    }
}
