/*
 * Callback for the end of an ad request; the result is passed untyped as Object.
 */
package com.tappx.ads;

/**
 * Told when an ad request has finished, whatever its outcome.
 */
public interface CompletionHandler {
    void handle(Object result);
}
