package com.bradania.android.sdk.coverage;

/**
 * Per-subscription counters of a coverage module.
 */
public interface CallBlockStatsSource {
    /** True when anything was counted since the last reset. */
    boolean hasCounts();
}
