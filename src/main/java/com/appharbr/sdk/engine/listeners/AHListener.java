package com.appharbr.sdk.engine.listeners;

import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdBlockReason;

/**
 * Told when an ad the publisher registered is blocked.
 */
public interface AHListener<T> {
    void onAdBlocked(@Nullable T ad, @Nullable String adId, @Nullable Object adNetwork, @Nullable AdBlockReason[] reasons);
}
