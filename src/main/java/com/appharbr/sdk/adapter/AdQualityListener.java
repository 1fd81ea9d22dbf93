/*
 * A single callback carrying the ad and its block reasons; both arguments may be null.
 */
package com.appharbr.sdk.adapter;

import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdBlockReason;

/**
 * Told the verdict on a directly mediated ad.
 */
public interface AdQualityListener {
    void onAdBlocked(@Nullable Object ad, @Nullable AdBlockReason[] reasons);
}
