/*
 * Chosen per HttpRequest; a POST may carry the JSON body set on the request.
 */
package p.haeg.adapter;

/**
 * The HTTP method of an engine request.
 */
public enum HttpMethod {
    GET,
    POST
}
