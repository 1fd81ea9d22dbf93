/*
 * Holds a server answer's body, fixed at construction.
 */
package com.tappx.ads;

/**
 * A parsed server answer: the body text of a successful response.
 */
public class ApiResponse {
    private final String body;

    public ApiResponse(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }
}
