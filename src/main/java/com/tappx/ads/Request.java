/*
 * Base of requests run by the queue: the method and URL are fixed, headers and body can be
 * overridden, the retry strategy can be replaced and a cancel flag is kept. Subclasses parse a
 * Response into an AdOutcome and deliver the result or the error themselves.
 */
package com.tappx.ads;

import java.util.Collections;
import java.util.Map;

/**
 * A request run by the request queue: what to send, how to read the answer and whom to tell.
 */
public abstract class Request {
    private final Method method;
    private final String url;
    /**
     * Each request starts with its own new ExponentialBackoffRetry instance until setRetryStrategy
     * replaces it.
     */
    private RetryStrategy retryStrategy = new ExponentialBackoffRetry();
    /**
     * Volatile so that a cancel made on one thread is seen by the thread running the request;
     * setting it does not by itself stop work already in progress.
     */
    private volatile boolean canceled;

    public Request(Method method, String url) {
        this.method = method;
        this.url = url;
    }

    public Method getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return Collections.emptyMap();
    }

    /**
     * The body to send, or null for none.
     */
    public byte[] getBody() {
        return null;
    }

    public RetryStrategy getRetryStrategy() {
        return retryStrategy;
    }

    public void setRetryStrategy(RetryStrategy retryStrategy) {
        this.retryStrategy = retryStrategy;
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public abstract AdOutcome parseResponse(Response response);

    public abstract void deliverResult(Object result);

    public abstract void deliverError(RequestException error);
}
