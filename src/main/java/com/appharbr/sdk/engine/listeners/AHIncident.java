/*
 * Extends the block listener with an incident callback that carries the block reasons and,
 * separately, the incident reasons. Both arrays are marked non-null.
 */
package com.appharbr.sdk.engine.listeners;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

/**
 * A publisher listener that is also told of incidents, blocked or not.
 */
public interface AHIncident<T> extends AHListener<T> {
    void onAdIncident(@Nullable Object ad, @Nullable String adId, @NonNull AdSdk adSdk, @Nullable String adUnitId,
                      @NonNull AdFormat adFormat, @NonNull AdBlockReason[] blockReasons,
                      @NonNull AdBlockReason[] incidentReasons);
}
