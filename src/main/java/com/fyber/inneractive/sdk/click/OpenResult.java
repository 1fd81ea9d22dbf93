/*
 * Records one open attempt's outcome: identifier, result, method and optional error are fixed at
 * construction, while durationMs stays writable and events starts empty.
 */
package com.fyber.inneractive.sdk.click;

import java.util.ArrayList;

public final class OpenResult {

    public final AdHandler.Result result;
    public final String method;
    public long durationMs;
    public final Throwable error;
    public final String identifier;
    public final ArrayList events = new ArrayList<>();

    public OpenResult(String identifier, AdHandler.Result result, String method, Throwable error) {
        this.identifier = identifier;
        this.result = result;
        this.method = method;
        this.error = error;
    }

    @Override
    public final String toString() {
        // A FAILED result with a null error prints "error: none". Any other result prints the
        // result and the method and leaves the error out.
        return (result == AdHandler.Result.FAILED) ?
                String.format("Open result: Failed! error: %s", (error == null) ? "none" : error.getMessage()) :
                String.format("Open result: Success! target: %s method: %s", result, method);
    }
}
