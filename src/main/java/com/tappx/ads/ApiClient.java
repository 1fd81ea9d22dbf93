/*
 * Parses an HTTP answer into an ApiResponse, throwing ParseException when it cannot.
 */
package com.tappx.ads;

/**
 * Reads server answers into ApiResponse values.
 */
public interface ApiClient {
    ApiResponse parse(HttpRequest response) throws ParseException;
}
