/*
 * A single callback delivering a map from each ad network to its mismatch details; the map is
 * annotated non-null.
 */
package com.appharbr.sdk.adapter;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;

import java.util.Map;

/**
 * Told which integrated ad network adapters have a version that does not match the engine's.
 */
public interface AdapterMismatchListener {
    void onAdapterMismatchDone(@NonNull Map<AdSdk, AdapterMismatchDetails> mismatches);
}
