/*
 * Told when a rewarded ad is shown, either with no details or with the Activity or Dialog it
 * appeared in, the SDK and the placement.
 */
package com.appharbr.sdk.engine.listeners;

import android.app.Activity;
import android.app.Dialog;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;

/**
 * Told when a rewarded ad is shown.
 */
public interface AHRewardedAdDisplayListener {
    void onAdDisplayed();

    void onRewardedAdDisplayedByActivity(@NonNull Activity activity, @NonNull AdSdk adSdk, @NonNull String placement);

    void onRewardedAdDisplayedByDialog(@NonNull Dialog dialog, @NonNull AdSdk adSdk, @NonNull String placement);
}
