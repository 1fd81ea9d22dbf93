package com.tappx.ads;

/**
 * Responsible for retrieving the response for a given Request.
 */
public interface RequestExecutor {
    /**
     * Execute the Request and return a Response with the result.
     * @param request The request to perform.
     * @return the response.
     * @throws RequestException if there is an error executing the request
     */
    Response execute(Request request) throws RequestException;
}
