/*
 * Contract for delivering a request's result: an outcome, an outcome plus a runnable, or a
 * RequestException.
 */
package com.tappx.ads;

public interface AdDispatcher {

    void dispatch(Request request, AdOutcome outcome);

    void dispatch(Request request, AdOutcome outcome, Runnable runnable);

    void dispatch(Request request, RequestException requestException);

}
