/*
 * Carries either a parsed result or a RequestException, and is built only through the two factory
 * methods.
 */
package com.tappx.ads;

/**
 * A parsed answer ready to hand to the request's listener, or the reason it could not be read.
 */
public class AdOutcome {
    public final Object result;
    public final RequestException error;

    private AdOutcome(Object result, RequestException error) {
        this.result = result;
        this.error = error;
    }

    public static AdOutcome success(Object result) {
        return new AdOutcome(result, null);
    }

    public static AdOutcome failure(RequestException error) {
        return new AdOutcome(null, error);
    }

    public boolean isSuccess() {
        // Decided by the error alone, so success(null) still counts as a success.
        return error == null;
    }
}
