/*
 * Exposes the server's reply to a load as markup, content type, a success flag and an endpoint.
 */
package com.tappx.ads;

/**
 * The ad server's answer to a load: the markup and its content type, or a failure, and the
 * endpoint to use for later requests when the server names one.
 */
public interface AdResponse {
    String getEndpoint();

    boolean isSuccess();

    String getMarkup();

    String getContentType();
}
