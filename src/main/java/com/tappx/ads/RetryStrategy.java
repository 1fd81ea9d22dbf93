/*
 * Contract for a request's per-attempt timeout and its decision after a failure; Request uses an
 * ExponentialBackoffRetry by default.
 */
package com.tappx.ads;

/**
 * Decides the timeout of a request and whether a failed attempt may be retried.
 */
public interface RetryStrategy {
    int getTimeoutMs();

    void retry(RequestException error) throws RequestException;
}
