/*
 * Extends the block listener with a callback for each analysed ad, giving the SDK, the format, the
 * network id and how the analysis ended.
 */
package com.appharbr.sdk.engine.listeners;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.diagnostic.AHAdAnalyzedResult;

/**
 * A publisher listener that is also told how each ad was analysed.
 */
public interface AHAnalyze<T> extends AHListener<T> {
    void onAdAnalyzed(@Nullable Object ad, @NonNull AdSdk adSdk, @NonNull AdFormat adFormat,
                      @Nullable String adNetworkId, @NonNull AHAdAnalyzedResult result);
}
