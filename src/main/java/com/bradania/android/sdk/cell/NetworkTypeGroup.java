/*
 * Works out a network type's generation once, in the constructor, and compares groups by that
 * generation alone.
 */
package com.bradania.android.sdk.cell;

import com.bradania.android.sdk.diagnostics.CommonUtils;

/**
 * The generation (2G to 5G) a telephony network type belongs to.
 */
public class NetworkTypeGroup {
    private final int generation;

    public NetworkTypeGroup(int networkType) {
        // Checks run from 5G downward and the first match wins, so a type that two checks accept
        // gets the higher generation.
        if (CommonUtils.is5G(networkType)) {
            generation = 5;
        } else if (CommonUtils.is4G(networkType)) {
            generation = 4;
        } else if (CommonUtils.is3G(networkType)) {
            generation = 3;
        } else if (CommonUtils.is2G(networkType)) {
            generation = 2;
        } else {
            // Types that no check matches get 0, so two such groups still count as the same in
            // isSameType.
            generation = 0;
        }
    }

    /** True when both types are of the same generation. */
    public boolean isSameType(NetworkTypeGroup other) {
        return other != null && other.generation == generation;
    }
}
