/*
 * Keeps the latest sample for each ad unit in one process-wide instance. A caller asks
 * shouldSendSample first and then calls saveOrUpdateSample.
 */
package com.appharbr.sdk.engine.features.samplead;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import p.haeg.adapter.AdContext;

/**
 * Keeps the ad samples already sent, one per ad unit, so that each ad unit's sample is sent once
 * and later ones only update the stored copy.
 */
public class SampleAdDataHandler {

    private static final SampleAdDataHandler instance = new SampleAdDataHandler();

    /**
     * A plain HashMap, so every access goes through a synchronized method.
     */
    private final Map<String, AdContext> samples = new HashMap<>();

    @NonNull
    public static SampleAdDataHandler getInstance() {
        return instance;
    }

    public synchronized boolean shouldSendSample(@NonNull AdContext adContext) {
        // The key comes from String.valueOf, so a null ad unit id becomes "null" and all such ads
        // share one slot.
        return !samples.containsKey(String.valueOf(adContext.getAdUnitId()));
    }

    public synchronized void saveOrUpdateSample(@NonNull AdContext adContext) {
        samples.put(String.valueOf(adContext.getAdUnitId()), adContext);
    }
}
