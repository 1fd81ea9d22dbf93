/*
 * Declares a fetcher with an interval, an active flag, start/stop calls and a fetch taking a
 * Kotlin Continuation.
 */
package p.haeg.adapter;

import kotlin.coroutines.Continuation;

public interface AdFetcher {
    long getInterval();

    boolean isActive();

    void start();

    void stop();

    /**
     * Follows the Kotlin suspend calling convention, so the Object returned is either the
     * FetchResult or the coroutine-suspended marker.
     */
    Object fetch(FetchRequest request, Continuation<? super FetchResult> continuation);

}
