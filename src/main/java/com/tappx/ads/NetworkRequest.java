/*
 * Base for listener-based server requests: subclasses supply the method, URL, headers, body and
 * the parsing of an HttpRequest into a Result. This class stores the cache flag and retry policy
 * and routes a parsed Result to one of two optional listeners.
 */
package com.tappx.ads;

import java.util.HashMap;
import java.util.Map;

/**
 * A request to the ad server: what to send, how to read the answer, and whom to tell.
 */
public abstract class NetworkRequest {
    /**
     * Either listener may be null, and deliver then drops that outcome without any notice.
     */
    private final Result.SuccessListener successListener;
    private final Result.ErrorListener errorListener;
    private boolean shouldCache;
    /**
     * Null until setRetryPolicy is called, because no default is set here.
     */
    private ViewSize retryPolicy;

    public NetworkRequest(Result.SuccessListener successListener, Result.ErrorListener errorListener) {
        this.successListener = successListener;
        this.errorListener = errorListener;
    }

    public void setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
    }

    public boolean shouldCache() {
        return shouldCache;
    }

    /**
     * The policy's width is the timeout in milliseconds, its height the retry count and its scale
     * the backoff multiplier.
     */
    public void setRetryPolicy(ViewSize retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    public ViewSize getRetryPolicy() {
        return retryPolicy;
    }

    /**
     * Returns a new empty map on every call, so edits to the returned map are not kept; subclasses
     * override it to send parameters.
     */
    public Map getParams() {
        return new HashMap();
    }

    public abstract Map getHeaders();

    public abstract Method getMethod();

    public abstract String getUrl();

    public abstract Result parseResponse(HttpRequest response);

    public abstract byte[] getBody();

    /**
     * Tells the listener that matches the result.
     */
    public void deliver(Result result) {
        // Success depends only on Result.isSuccess, which checks for a null error, so a success
        // carrying null data still reaches onSuccess with null.
        if (result.isSuccess()) {
            if (successListener != null) {
                successListener.onSuccess(result.data);
            }
        } else if (errorListener != null) {
            errorListener.onError(result.error);
        }
    }
}
