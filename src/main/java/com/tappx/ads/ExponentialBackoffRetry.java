/*
 * Retry policy that enlarges the timeout after each failure and rethrows the error once the retry
 * count exceeds maxRetries.
 */
package com.tappx.ads;

public class ExponentialBackoffRetry implements RetryStrategy {
    private int timeoutMs;
    private final int maxRetries;
    private final float backoffMultiplier;
    private int retryCount;

    public ExponentialBackoffRetry() {
        // Defaults: 2500 ms timeout, one retry, multiplier 1.0.
        this(2500, 1, 1.0f);
    }

    public ExponentialBackoffRetry(int timeoutMs, int maxRetries, float backoffMultiplier) {
        this.timeoutMs = timeoutMs;
        this.maxRetries = maxRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    @Override
    public int getTimeoutMs() {
        return timeoutMs;
    }

    @Override
    public void retry(RequestException error) throws RequestException {
        retryCount++;
        // With the defaults, 2500 + 2500 * 1.0 gives 5000 ms; the product is truncated to int.
        timeoutMs += (int) (timeoutMs * backoffMultiplier);
        // With maxRetries 1, the first retry passes (1 <= 1) and the second throws (2 > 1).
        if (!hasAttemptsLeft()) throw error;
    }

    public boolean hasAttemptsLeft() {
        return retryCount <= maxRetries;
    }

}
