/*
 * The two HTTP verbs that Request and NetworkRequest can report from getMethod.
 */
package com.tappx.ads;

/**
 * HTTP method of a request.
 */
public enum Method {
    GET,
    POST
}
