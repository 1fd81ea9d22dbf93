package com.bradania.android.sdk.subscription;

/**
 * The passive measurement mode worked out from the collection time used so far.
 */
public class PmMode {
    /** True while collection is still below the share of the daily budget due by now. */
    public boolean expectedReached = true;

    /** True once the daily maximum for this point of the day is used up. */
    public boolean maxReached = false;
}
