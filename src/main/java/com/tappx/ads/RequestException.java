/*
 * Checked exception for a failed request attempt, with or without a wrapped cause.
 */
package com.tappx.ads;

/**
 * A failed request attempt.
 */
public class RequestException extends Exception {
    public RequestException() {
    }

    public RequestException(Throwable cause) {
        super(cause);
    }
}
