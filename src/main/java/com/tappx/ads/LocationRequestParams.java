/*
 * Request executor with retries over an HttpStack.
 */
package com.tappx.ads;

import java.io.IOException;

/**
 * RequestExecutor over an HttpStack: retries failed exchanges as the request's retry strategy
 * allows, and treats answers of 400 and above as failures.
 */
public class LocationRequestParams implements RequestExecutor {
    private final HttpStack stack;

    public LocationRequestParams(HttpStack stack) {
        this.stack = stack;
    }

    @Override
    public Response execute(Request request) throws RequestException {
        RetryStrategy retry = request.getRetryStrategy();
        // The loop ends only by returning or by an exception, so retry.retry stops it by throwing;
        // if it never throws, attempts go on.
        while (true) {
            try {
                // The timeout is read on each attempt, so any change made by retry applies to the
                // next one.
                Response response = stack.performRequest(request, retry.getTimeoutMs());
                if (response.getStatusCode() >= 400) {
                    // Error statuses become IOExceptions, so they take the same retry path as
                    // network failures.
                    throw new RequestException(new IOException("HTTP " + response.getStatusCode()));
                }
                return response;
            } catch (IOException e) {
                retry.retry(new RequestException(e));
            }
        }
    }
}
