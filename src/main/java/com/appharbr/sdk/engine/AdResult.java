/*
 * Collects the verdict on one ad: a state that only moves up in severity, plus block reasons with
 * no duplicates. merge folds another verdict on the same ad into this one.
 */
package com.appharbr.sdk.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * The verdict on one ad: its state and the reasons it was blocked.
 */
public class AdResult {
    private AdStateResult adStateResult;
    public final List<AdBlockReason> blockReasons = new ArrayList<>();
    public final List<AdBlockReason> reportReasons = new ArrayList<>();

    public AdResult(AdStateResult adStateResult) {
        this.adStateResult = adStateResult;
    }

    public AdStateResult getAdStateResult() {
        return adStateResult;
    }

    public void setAdStateResult(AdStateResult adStateResult) {
        this.adStateResult = adStateResult;
    }

    /**
     * Returns a new array, so callers can't change the list through it.
     */
    public AdBlockReason[] getBlockReasons() {
        return blockReasons.toArray(new AdBlockReason[0]);
    }

    /**
     * Skips null reasons and ones already present, and keeps the order in which reasons were first
     * seen.
     */
    public void addBlockReasons(AdBlockReason... reasons) {
        for (AdBlockReason reason : reasons) {
            if (reason != null && !blockReasons.contains(reason)) {
                blockReasons.add(reason);
            }
        }
    }

    /** Raises the state, never lowers it: UNKNOWN, VERIFIED, REPORTED, then BLOCKED. */
    public void changeAdStateIfNeeded(AdStateResult state) {
        if (rank(state) > rank(adStateResult)) {
            adStateResult = state;
        }
    }

    /**
     * Severity comes from this switch, not from enum order, where BLOCKED is declared before
     * REPORTED. Null ranks -1, so any state replaces null. From REPORTED (2), VERIFIED (1) is
     * ignored and BLOCKED (3) wins.
     */
    private static int rank(AdStateResult state) {
        if (state == null) return -1;
        switch (state) {
            case BLOCKED: return 3;
            case REPORTED: return 2;
            case VERIFIED: return 1;
            default: return 0;
        }
    }

    /** Takes in another verdict on the same ad: its state if higher, and its reasons. */
    public AdResult merge(AdResult other) {
        // A null other leaves this verdict as it was.
        if (other != null) {
            changeAdStateIfNeeded(other.adStateResult);
            addBlockReasons(other.blockReasons.toArray(new AdBlockReason[0]));
            for (AdBlockReason reason : other.reportReasons) {
                if (!reportReasons.contains(reason)) reportReasons.add(reason);
            }
        }
        // Returns this so that merges can be chained.
        return this;
    }

    /**
     * Leaves the state as it is and drops only the reasons.
     */
    public void releaseResources() {
        blockReasons.clear();
        reportReasons.clear();
    }
}
